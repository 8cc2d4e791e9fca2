/*
 * Static state shared by every caller keeps at most one loaded full-screen video ad. Init must run
 * first: it stores the activity and code, creates mTTAdNative from ToutiaoController's manager and
 * starts the first load, and loadFullScreenVideoAd reads both fields. The ad arrives later in
 * onFullScreenVideoAdLoad, so isFullScreenVideoReady stays false until then. playFullScreenVideoAd
 * shows the ad and empties the slot, and the listener's onAdClose starts the next load. Loads
 * start only from Init and onAdClose, so after a failed load nothing becomes ready until Init runs
 * again.
 */
package com.sydevex.ads;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

/**
 * Holds one preloaded full-screen video ad. Each loaded ad is shown once; the next one loads when
 * it closes.
 */
public class ToutiaoFullScreenVideoAd {
    static private String TAG = "ToutiaoFullScreen";
    static private Activity activity;
    static private String adCode;
    static private TTAdNative mTTAdNative;
    /**
     * Null before the first load arrives, from each show until the next load arrives, and after a
     * failed load. Init does not clear it, so an ad held from before stays playable.
     */
    static private TTFullScreenVideoAd mttFullVideoAd;

    static public void Init(Activity activity, String AdCode) {
        ToutiaoFullScreenVideoAd.activity = activity;
        mTTAdNative = ToutiaoController.GetTTADManager().createAdNative(ToutiaoFullScreenVideoAd.activity);
        adCode = AdCode;
        loadFullScreenVideoAd();
    }

    static public boolean isFullScreenVideoReady() {
        return mttFullVideoAd != null;
    }

    static public void playFullScreenVideoAd() {
        if (mttFullVideoAd == null) {
            Log.d(TAG, "Full screen video ad not ready!");
            return;
        }
        mttFullVideoAd.showFullScreenVideoAd(activity);
        // Cleared as soon as show is called, not on close, so a second play while this ad is still
        // on screen only logs.
        mttFullVideoAd = null;
    }

    private static void loadFullScreenVideoAd() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCode)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(1)
                .build();

        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Only logged; the slot keeps whatever it held.
                Log.e(TAG, "load error : " + code + ", " + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                mttFullVideoAd = ad;
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.i(TAG, "fullScreenVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.i(TAG, "fullScreenVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.i(TAG, "fullScreenVideoAd close, load again");
                        // Reloads with the current adCode, so a code set by a later Init applies
                        // to this load.
                        loadFullScreenVideoAd();
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i(TAG, "fullScreenVideoAd complete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.i(TAG, "fullScreenVideoAd skipped");
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.i(TAG, "fullScreenVideoAd cached");
            }
        });
    }
}
