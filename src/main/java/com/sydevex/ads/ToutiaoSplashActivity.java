/*
 * Activity whose content is a single empty FrameLayout. onCreate installs it and starts one splash
 * load with ToutiaoController's start-ad code and a 3000 ms limit. When the ad loads, its splash
 * view replaces the container's children. An error, a timeout, a null ad, a skip and time over
 * each call finish, while show and click only log.
 */
package com.sydevex.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * Shows the launch ad of ToutiaoController's app parameters, then finishes when the ad is skipped,
 * ends, times out or fails to load.
 */
public class ToutiaoSplashActivity extends Activity {
    private static final String TAG = "ToutiaoSplash";
    /**
     * Passed as loadSplashAd's timeout; if it runs out first, onTimeout finishes the activity.
     */
    private static final int AD_TIME_OUT = 3000;
    private FrameLayout mSplashContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container is the content view's only child; the splash view goes inside it.
        mSplashContainer = new FrameLayout(this);
        setContentView(mSplashContainer);
        loadSplashAd();
    }

    private void loadSplashAd() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ToutiaoController.GetAppParamInstance().runingStartAdId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        // A loader created for this activity from the shared manager and used for this one load
        // only.
        TTAdNative adNative = ToutiaoController.GetTTADManager().createAdNative(this);
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "load error : " + code + ", " + message);
                finish();
            }

            @Override
            public void onTimeout() {
                Log.i(TAG, "splash ad load timeout");
                finish();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // A null ad is treated like a failed load.
                if (ad == null) {
                    finish();
                    return;
                }
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.i(TAG, "splash ad clicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.i(TAG, "splash ad shown");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.i(TAG, "splash ad skipped");
                        finish();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.i(TAG, "splash ad time over");
                        finish();
                    }
                });
                // Clearing first keeps at most one splash view in the container.
                mSplashContainer.removeAllViews();
                mSplashContainer.addView(ad.getSplashView());
            }
        }, AD_TIME_OUT);
    }
}
