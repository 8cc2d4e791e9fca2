/*
 * Static entry point for the game's ad calls. It initializes the ad SDK with one of two parameter
 * sets and, on success, sets up the banner, interstitial and full-screen helpers and loads a
 * rewarded video. Most public show and play methods post their work to the UI thread of the
 * activity saved by initAd, so init must have run first. Rewarded video runs as a cycle:
 * InitRewardAd loads one ad, PlayRewardAd shows and releases it, and the close callback starts the
 * next load and reports the reward result to the JavaScript side on the GL thread.
 */
package com.sydevex.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.loopj.android.http.AsyncHttpClient;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * BannerAD: 展现banner
 * RewardAD：奖励视频，兑换道具等奖励
 * FullscreenAD：全屏视频广告
 * InteractionAD：插屏广告
 */
public class ToutiaoController {

    static private String Tag ="TouTiao";
    /**
     * Chooses testAPP or touTiaoApp in initAd and also switches on SDK debug logging.
     */
    static private boolean testMode = false;
    static private AdParamStruct testAPP = new AdParamStruct("5024292","824292788", "924292223", "945098083",
            "924292346", "945098108");
    static private AdParamStruct touTiaoApp = new AdParamStruct("5029768","829768046", "929768009",
            "945098094", "929768242", "945098109");
    /**
     * Selected parameter set; null until initAd runs, so GetAppParamInstance returns null before
     * init.
     */
    static private AdParamStruct app = null;
    static private Activity activity;
    /**
     * Reward text written by onRewardVerify, then read and reset by onAdClose.
     */
    static private String rewardAdInfo = "";
    /**
     * Loaded reward ad waiting to be played; null while none is ready and right after it is shown.
     */
    private static TTRewardVideoAd mttRewardVideoAd;
    private static TTAdNative mTTAdNative;
    private static boolean mHasShowDownloadActive = false;
    /**
     * True from the start of a reward load until the load fails or the loaded ad is played.
     */
    private static boolean isRewardAdLoading = false;
    /**
     * Set in the SDK init success callback once the helpers are initialized; ShowSplashAd checks
     * it.
     */
    private static boolean touTiaoAdInited = false;
    /**
     * Returns the loader created by the latest InitRewardAd call, or null before the first one.
     */
    public static TTAdNative GetTTADNativeInstance(){
        return mTTAdNative;
    }

    //start of core ad api

    public static TTAdManager GetTTADManager(){
        return TTAdSdk.getAdManager();
    }

    public static AdParamStruct GetAppParamInstance(){
        return app;
    }

    /**
     * Returns at once; initAd runs later on the activity's UI thread, and the SDK reports the
     * outcome asynchronously.
     */
    public static void init(final Activity activity) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initAd(activity);
            }
        });
    }

    /**
     * The SDK is initialized with the application context. Only on success are the reward ad and
     * helpers set up; a failure is just logged and leaves touTiaoAdInited false.
     */
    private static void initAd(Activity activity){
        ToutiaoController.activity = activity;
        if(testMode) {
            app = testAPP;
        }else{
            app = touTiaoApp;
        }

        Log.i(Tag, "Init ad5. appId:"+app.appId);
        TTAdSdk.init(ToutiaoController.activity.getApplicationContext(),
                new TTAdConfig.Builder()
                        .appId(app.appId)
                        .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .debug(testMode) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                        .directDownloadNetworkType(4, 5) //允许直接下载的网络状态集合
                        .supportMultiProcess(false)//是否支持多进程，true支持
                        .needClearTaskReset()
                        .build(),
                new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.i(Tag, "success: " + TTAdSdk.isInitSuccess());
                        InitRewardAd();
                        ToutiaoInteractionExpress.Init(ToutiaoController.activity, app.interstitialAdId);
                        ToutiaoBannerExpress.Init(ToutiaoController.activity, app.bannerAdId);
                        ToutiaoFullScreenVideoAd.Init(ToutiaoController.activity, app.fullScreenViewAdId);
                        // Set last, so ShowSplashAd sees true only after the three helper Init
                        // calls and the reward load have started.
                        ToutiaoController.touTiaoAdInited = true;
                    }

                    @Override
                    public void fail(int i, String s) {
                        Log.i(Tag, "fail:  code = " + i + " msg = " + s);
                    }
                });
    }

    /**
     * Posts through the saved activity's UI thread but hands the caller's activity to the
     * interstitial helper.
     */
    public static void ShowIntersAd(final Activity activity) {
        ToutiaoController.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToutiaoInteractionExpress.showIntersAd(app.interstitialAdId, activity);
            }
        });
    }

    /**
     * Waits once for init: if the flag is false it blocks the calling thread for one second,
     * checks again and gives up if still false. Otherwise it starts the splash as a separate
     * activity from the saved one.
     */
    public static void ShowSplashAd(){
        if(!touTiaoAdInited){
            Log.i(Tag, "tou tiao ad not inited1");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(!touTiaoAdInited){
                Log.i(Tag, "tou tiao ad not inited2");
                return;
            }else{
                Log.i(Tag, "tou tiao ad ready show splash ad");
            }
        }
        ToutiaoController.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ToutiaoController.activity, ToutiaoSplashActivity.class);
                ToutiaoController.activity.startActivity(intent);
            }
        });
    }


    /**
     * The banner methods are wrappers that move onto the UI thread before calling
     * ToutiaoBannerExpress, whose methods change views.
     */
    public static void ShowBannerAd(){
        ToutiaoController.activity.runOnUiThread(new Runnable() {
            public void run() {
                ToutiaoBannerExpress.ShowBannerAd();
            }
        });
    }
    /**
     *
     * @param vRatio	广告位置占屏幕高度的比例
     */
    static public void ShowBannerAtHeightRatio(final float vRatio){
        ToutiaoController.activity.runOnUiThread(new Runnable() {
            public void run() {
                ToutiaoBannerExpress.ShowBannerAtHeightRatio(vRatio);
            }
        });
    }

    static public void HideAd(){
        ToutiaoController.activity.runOnUiThread(new Runnable() {
            public void run() {
                ToutiaoBannerExpress.HideAd();
            }
        });
    };

    /**
     * Also called by the banner's dislike callback when the user picks a reason.
     */
    static public void StopAd(){
        ToutiaoController.activity.runOnUiThread(new Runnable() {
            public void run() {
                ToutiaoBannerExpress.StopAd();
            }
        });
    };

    //end of core ad api
    public static boolean IsRewardAdReady(){
        // True means a reward ad finished loading and has not been played yet.
        if(mttRewardVideoAd != null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Clearing the reference and the loading flag after showing makes IsRewardAdReady false and
     * lets onAdClose start the next load; with no ad ready it only logs.
     */
    public static void PlayRewardAd() {
        ToutiaoController.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mttRewardVideoAd != null){
                    mttRewardVideoAd.showRewardVideoAd(ToutiaoController.activity);
                    mttRewardVideoAd = null;
                    isRewardAdLoading = false;
                }else{
                    Log.d(Tag,"Video ad not ready!");
                }
            }
        });
    }

    /**
     * Readiness is decided by the full-screen helper, which keeps its own ad.
     */
    public static boolean IsFullScreenVideoAdReady(){
        return ToutiaoFullScreenVideoAd.isFullScreenVideoReady();
    }

    public static void PlayFullScreenVideoAd(){
        ToutiaoController.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToutiaoFullScreenVideoAd.playFullScreenVideoAd();
            }
        });
    }

    /**
     * Each call that passes the guard creates a fresh loader and requests one rewarded video for
     * app.rewardAdId, so app must already be set by initAd.
     */
    private static void InitRewardAd() {
        // Allows only one load at a time. PlayRewardAd and a failed load clear this flag.
        if(isRewardAdLoading){
            return;
        }
        mTTAdNative = GetTTADManager().createAdNative(activity);
        isRewardAdLoading = true;
        //step4:创建激励视频广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(app.rewardAdId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(720, 1280)
                .setRewardName("freeCoin") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(1) //视频播放方向
                .build();

        //step5:请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Clearing the flag allows a later call to try again; nothing here retries on its
                // own.
                isRewardAdLoading = false;
            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {

            }

            //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The loading flag stays true while an ad is stored, so further InitRewardAd calls
                // return early until PlayRewardAd clears it.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.i(Tag,"rewardVideoAd show");
                    }
                    @Override
                    public void onAdVideoBarClick() {
                        Log.i(Tag,"rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.i(Tag,"rewardVideoAd close");
                        Log.i(Tag,"load reward ad again");
                        // PlayRewardAd already cleared the loading flag, so this reload is not
                        // skipped by the guard.
                        InitRewardAd();
                        // Report the reward result to the game on the GL thread. The next ad starts
                        // without a reward.
                        final String rewardResult = rewardAdInfo;
                        rewardAdInfo = "";
                        // evalString must run on the GL thread. The result is inserted inside
                        // single quotes in the script.
                        ((AppActivity) activity).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                AsyncHttpClient.log.i(Tag, "AdController:PlayRewardAd1");
                                Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('rewardAdResult',{a:'" + rewardResult + "'});");
                            }
                        });
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i(Tag,"rewardVideoAd complete");
                    }
                    @Override
                    public void onVideoError() {
                        Log.i(Tag,"rewardVideoAd error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        Log.i(Tag,"onRewardVerify:" + "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName + "errorMsg:" + errorMsg);
                        // Stores the fixed text "rewardName", not the callback's parameter, and only
                        // for a verified reward. A close without one sends "".
                        rewardAdInfo = rewardVerify ? "rewardName" : "";
                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // Resets the flag that onDownloadActive sets on the first progress report.
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });
            }
            @Override
            public void onRewardVideoCached(TTRewardVideoAd rewardAd) {

            }
        });
    }

}
