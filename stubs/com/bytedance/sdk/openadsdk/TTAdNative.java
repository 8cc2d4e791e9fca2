/*
 * Stand-in for the ad SDK's TTAdNative (com.bytedance.sdk.openadsdk), which no registry serves. No
 * network: each load answers on the main thread with one ad made from the AdSlot it was given, or
 * with onError when the slot has no code id.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class TTAdNative {

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    static final int ERROR_NO_CODE_ID = -1;

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(adSlot, listener);
    }

    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(adSlot, listener);
    }

    private void loadExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        onMainThread(() -> {
            if (hasNoCodeId(adSlot)) {
                listener.onError(ERROR_NO_CODE_ID, "code id is empty");
                return;
            }
            listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, adSlot)));
        });
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        onMainThread(() -> {
            if (hasNoCodeId(adSlot)) {
                listener.onError(ERROR_NO_CODE_ID, "code id is empty");
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd(adSlot);
            listener.onRewardVideoAdLoad(ad);
            // Here both cached callbacks follow the load at once, because nothing is downloaded.
            // The SDK calls them only after the video has been fetched.
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
        onMainThread(() -> {
            if (hasNoCodeId(adSlot)) {
                listener.onError(ERROR_NO_CODE_ID, "code id is empty");
                return;
            }
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
            listener.onFullScreenVideoCached();
        });
    }

    /** The load answers at once, so the timeout never runs out here. */
    public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener, int timeout) {
        onMainThread(() -> {
            if (hasNoCodeId(adSlot)) {
                listener.onError(ERROR_NO_CODE_ID, "code id is empty");
                return;
            }
            listener.onSplashAdLoad(new TTSplashAd(context));
        });
    }

    private static boolean hasNoCodeId(AdSlot adSlot) {
        return adSlot.getCodeId() == null || adSlot.getCodeId().isEmpty();
    }

    static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
