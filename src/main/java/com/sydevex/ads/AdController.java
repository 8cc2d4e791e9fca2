/*
 * Static facade that keeps one Activity and forwards banner, interstitial, splash, reward and
 * full-screen video ad requests to ToutiaoController, logging most of them. SetActivity must run
 * before InitAds and ShowInterstitialAd, which read the stored activity. The lifecycle hooks match
 * activity callbacks, but only onDestroy does work, tearing down ToutiaoBannerExpress.
 */
package com.sydevex.ads;

import android.app.Activity;
import android.util.Log;

public class AdController {

    public enum BannerAdPosition
    {
        TOP,
        BUTTOM,
    }

    private static String Tag = "AdContoller";

    /**
     * Shared by InitAds and ShowInterstitialAd; it stays null until SetActivity is called.
     */
    private static Activity activity = null;

    public static void SetActivity(Activity activity) {
        AdController.activity = activity;
    }

    public static void InitAds()
    {
        // Without an activity, ToutiaoController.init is skipped instead of being passed null.
        if (activity == null) {
            Log.e(Tag, "No activity!");
            return;
        }

        ToutiaoController.init(activity);
    }

    public static void onStart()
    {
    }

    public static void onResume()
    {
        Log.i("Activity", "------> onResume");
    }

    public static void onPause()
    {
    }
    
    public static void onStop()
    {
    }
    
    public static void onDestroy()
    {
        ToutiaoBannerExpress.onDestroy();
    }

    public static void onBackPressed()
    {
    }

    public static void StopAd()
    {
        Log.i(Tag, "stop ad");
        ToutiaoController.StopAd();
    }

    public static void HideAd()
    {
        Log.i(Tag, "hide ad");

        ToutiaoController.HideAd();
    }

    public static void ShowBannerAd()
    {
        Log.i(Tag, "Show banner ad");

        ToutiaoController.ShowBannerAd();
    }

    public static void ShowBannerAtHeightRatio(float ratio)
    {
        Log.i(Tag, "Show banner ad at height ratio:" + ratio);
        ToutiaoController.ShowBannerAtHeightRatio(ratio);
    }

    /**
     * Same readiness check as IsRewardAdReady, but returned as a boolean instead of text.
     */
    public static boolean IsVideoReady() {
        return ToutiaoController.IsRewardAdReady();
    }

    public static void ShowInterstitialAd() {
        ToutiaoController.ShowIntersAd(activity);
    }

    private static int InterstitialInterval = 30000;
    private static long interstitialTimeStamp = 0;
    public static void ShowSplashAd() {
        Log.i(Tag, "Show splash ad");

        ToutiaoController.ShowSplashAd();
        // Stamped only after the splash request has been forwarded, in milliseconds since the
        // epoch.
        interstitialTimeStamp = System.currentTimeMillis();
    }

    /**
     * Gives the reward readiness as the text "true" or "false".
     */
    public static String IsRewardAdReady() {
        return ToutiaoController.IsRewardAdReady() ? "true" : "false";
    }

    public static void PlayRewardAd() {
        ToutiaoController.PlayRewardAd();
    }

    public static String IsFullScreenVideoAdReady() {
        return ToutiaoController.IsFullScreenVideoAdReady() ? "true" : "false";
    }

    public static void PlayFullScreenVideoAd() {
        ToutiaoController.PlayFullScreenVideoAd();
    }
}
