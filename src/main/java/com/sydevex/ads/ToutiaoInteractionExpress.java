/*
 * Each showIntersAd call runs three asynchronous steps for one interstitial: load with the given
 * code, render, then show over the given activity. The load callback keeps only the first ad,
 * stores it in the shared mTTAd, attaches the interaction listener and calls render.
 * onRenderSuccess then shows mTTAd. Nothing is kept ready between calls, and a load error, an
 * empty result or a render failure ends the chain with at most a log line.
 */
package com.sydevex.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * Interstitial express ad: each show call loads one ad for the given code, renders it and shows it
 * over the given activity. Init must run first, since loading uses mTTAdNative.
 */
public class ToutiaoInteractionExpress {
    static private String TAG = "ToutiaoInterExp";
    static private Activity activity;
    static private String adCode;
    static private TTAdNative mTTAdNative;
    /**
     * Shared across calls; each successful load overwrites it before rendering.
     */
    static private TTNativeExpressAd mTTAd;

    static public void Init(Activity activity, String AdCode) {
        ToutiaoInteractionExpress.activity = activity;
        mTTAdNative = ToutiaoController.GetTTADManager().createAdNative(ToutiaoInteractionExpress.activity);
        adCode = AdCode;
    }

    static public void showIntersAd(String adCode, final Activity activity) {
        Log.i(TAG, "show interstitial ad:" + adCode);
        // Asks for one ad, with an express view size of 300 by 300.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCode)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 300)
                .build();

        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "load error : " + code + ", " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list returns without logging anything.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                // Set before render so the render result reaches this listener.
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                        Log.i(TAG, "interstitial ad dismissed");
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.i(TAG, "interstitial ad clicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.i(TAG, "interstitial ad shown");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.e(TAG, "render fail: " + code + ", " + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Shows on the activity passed to showIntersAd, which the callbacks
                        // capture as a final parameter.
                        mTTAd.showInteractionExpressAd(activity);
                    }
                });
                mTTAd.render();
            }
        });
    }
}
