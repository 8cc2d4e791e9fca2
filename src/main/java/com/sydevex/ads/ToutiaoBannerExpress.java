/*
 * Shows one express banner ad from the ad SDK over a given activity, either at the bottom of the
 * screen or at a fraction of the screen height. All state is static. Init stores the activity and
 * ad code. A show call sets adShown and starts loadExpressAd, and the load callback renders the
 * ad. onRenderSuccess then places the rendered view into a full-screen RelativeLayout added to the
 * activity's content view. HideAd only hides the view, while StopAd also destroys the ad and sets
 * stopAdState, which blocks later show calls and reload ticks.
 */
package com.sydevex.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ToutiaoBannerExpress {
    static private String TAG = "ToutiaoBannerExp";
    /**
     * True from the moment a show call requests the banner until HideAd, StopAd or onDestroy; a
     * loaded ad is rendered, and a rendered view attached, only while it is true.
     */
    static private boolean adShown = false;
    /**
     * Set by HideAd and cleared by either show call; while set, onRenderSuccess ignores finished
     * renders, so a reload cannot bring back a hidden banner.
     */
    static private boolean hideAdState = false;
    /**
     * Set by StopAd and cleared nowhere in this class, so after StopAd both show methods return
     * before loading or showing, and the reload timer cancels itself on its next tick.
     */
    static private boolean stopAdState = false;

    /**
     * Pixel distance from the top of the screen where the banner's bottom edge should sit; 0 means
     * align the banner to the bottom of the container.
     */
    static private int showAtHeight = 0;
    static private Activity activity;
    static private String adCode;
    /**
     * The rendered express view currently inside adReLayout; null before the first accepted render
     * and after StopAd or onDestroy.
     */
    static private View adView;
    static private TTAdNative mTTAdNative;
    static private TTNativeExpressAd mTTAd;
    static private long startTime = 0;
    /**
     * Full-screen container added once to the activity's content view; the banner view is its only
     * child.
     */
    static private RelativeLayout adReLayout;
    static private boolean mHasShowDownloadActive = false;
    /**
     * Holds the negated layout height of the rendered view, so adding it to showAtHeight moves the
     * banner up by its own height.
     */
    static private int bannerAdHeight;
    //广告自动刷新
    static private Timer playerTimer;
    static private TimerTask task;

    /**
     * Must run before any show call, because it keeps the activity, creates the loader used by
     * loadExpressAd and stores the code id; ToutiaoController calls it from the SDK init success
     * callback.
     */
    static public void Init(Activity activity, String AdCode){
        ToutiaoBannerExpress.activity = activity;
        mTTAdNative = ToutiaoController.GetTTADManager().createAdNative(ToutiaoBannerExpress.activity);
        adCode = AdCode;
    }

    static public void ShowBannerAd(){
        Log.i(TAG, "show banner ad");
        // Re-renders an already loaded ad before the stop check; StopAd sets mTTAd to null, so a
        // stopped banner is not re-rendered here.
        if(mTTAd != null) {
            mTTAd.render();
        }
        // Resetting to 0 selects bottom alignment the next time onRenderSuccess places a view.
        showAtHeight = 0;
        // 如果开启过广告，则显示
        hideAdState = false;
        if(stopAdState){
            return;
        }
        // Three cases: a hidden view exists, so it is shown again without a new load; no view and
        // no pending request, so a load starts; adShown is already true, so nothing more happens
        // beyond the render above.
        if (adView != null && adShown == false) {
            Log.i(TAG, "tShowBannerAtHeightRatio test 2.1");
            adView.setEnabled(true);
            adView.setVisibility(View.VISIBLE);
            adShown = true;
        }else if(adView == null && adShown == false){
            adShown = true;
            loadExpressAd(adCode);
        }

    }

    static public void ShowBannerAtHeightRatio(float vRatio){
        Log.i(TAG, "show banner ad with ratio");
        if(mTTAd != null) {
            mTTAd.render();
        }
        hideAdState = false;
        if(stopAdState){
            return;
        }

        Log.i(TAG,"ShowBannerAtHeightRatio vRatio:" + vRatio);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)activity.getSystemService(Activity.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(dm);

        Log.i(TAG,"dm 2 width:" + dm.widthPixels +"; height:" + dm.heightPixels);

        float whRatio = (float)(dm.widthPixels)/dm.heightPixels;
        Log.i(TAG,"whRatio:" + whRatio);
        // Narrow screens get the ratio lowered by 0.025; for example, 1080x2400 gives 0.45, so a
        // ratio of 0.9 becomes 0.875 and showAtHeight is 2400 * 0.875 = 2100.
        if(whRatio <= 0.45f) {
            Log.i(TAG,"adjust banner ration");
            //窄长屏幕上将广告略微上移
            vRatio = (float)(vRatio - 0.025);
        }
        Log.i(TAG,"ShowBannerAtHeightRatio vRatio2:" + vRatio);
        showAtHeight = (int)(dm.heightPixels * vRatio);

        if (adView != null && adShown == false) {
            Log.i(TAG, "tShowBannerAtHeightRatio test 2.1");
            adView.setEnabled(true);
            adView.setVisibility(View.VISIBLE);
            adShown = true;
        } else if(adView == null && adShown == false){
            Log.i(TAG, "ShowBannerAtHeightRatio test 3");
            adShown = true;
            loadExpressAd(adCode);
        }
    }

    /**
     * Keeps the ad and the view, so a later show call can re-enable them. Clearing adShown sends
     * that call into the re-enable branch, and cancelling the timer stops reloads from replacing
     * the hidden banner.
     */
    static public void HideAd(){
        if (adView != null) {
            if(adView.isEnabled()) {
                adView.setEnabled(false);
            }
            if(adView.getVisibility() != View.INVISIBLE){
                adView.setVisibility(View.INVISIBLE);
            }

        }
        hideAdState = true;
        adShown = false; //show模式可以执行两次
        CloseAdReload();
    }

    /**
     * Tears the banner down: it cancels the timer, hides and drops the view, destroys the ad and
     * empties the container, which itself stays attached for a later render.
     */
    static public void StopAd(){
        Log.d(TAG, "StopAd");
        stopAdState = true;
        adShown = false;
        CloseAdReload();

        if (adView != null) {
            adView.setEnabled(false);
            adView.setVisibility(View.INVISIBLE);
        }

        adView = null;
        if(mTTAd!=null){
            mTTAd.destroy();
            mTTAd = null;
        }

        if(adReLayout!=null){
            adReLayout.removeAllViews();
        }
    }


    /**
     * Requests one banner for adCode and swaps it in on success. Because the container is emptied
     * first, the old banner disappears while the new one loads. Called by the first show call and
     * by each reload tick.
     */
    private static void loadExpressAd(String adCode) {
        ToutiaoBannerExpress.adCode = adCode;
        if(adReLayout!=null){
            adReLayout.removeAllViews();
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCode)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(600, 70)//代改
                .build();

        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "load error : " + code + ", " + message);
                if(adReLayout!=null){
                    adReLayout.removeAllViews();
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

                if (ads == null || ads.size() == 0) {
                    return;
                }

                // Only the first ad is used, which matches setAdCount(1). The ad it replaces is
                // destroyed.
                if(mTTAd != null){
                    mTTAd.destroy();
                }
                mTTAd = ads.get(0);
                mTTAd.setSlideIntervalTime(20 * 1000);
                bindAdListener(mTTAd);
                // Start time for the elapsed milliseconds that onRenderSuccess and onRenderFail
                // log.
                startTime = System.currentTimeMillis();
                // If the banner was hidden or stopped meanwhile, the new ad is kept but not
                // rendered; a later show call renders it through mTTAd.render().
                if(adShown == true){
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.i(TAG, "渲染广告");
                            mTTAd.render();
                        }
                    });
                }
            }
        });
    }

    /**
     * Wires up the render callbacks that place the view, the default dislike dialog and, for
     * download-type ads only, a download listener.
     */
    private static void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i(TAG, "广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i(TAG, "广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("ExpressView", "render suc:" + (System.currentTimeMillis() - startTime));
                //返回view的宽高 单位 dp
                Log.i(TAG, "渲染成功");
                // A render finishing after HideAd or StopAd is dropped and leaves adView
                // unchanged.
                if(hideAdState || stopAdState){
                    Log.i(TAG, "hide or stoped ad state");
                    return;
                }
                adView = view;
                // Negated height in pixels; for example, with a layout height of 140 and
                // showAtHeight 2100, topMargin becomes 2100 - 140 = 1960, so the banner's bottom
                // lands at 2100.
                bannerAdHeight = -adView.getLayoutParams().height;
                Log.i(TAG, "bannerAdHeight px:" + bannerAdHeight);

                if(adShown == true) {
                    Log.i(TAG, "test1");
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    Point screenSize = getDisplaySize(display);
                    // The banner is made as wide as the screen in pixels, as measured by
                    // getDisplaySize.
                    int width_px = screenSize.x;
                    // The container is created and added to the content view once per activity.
                    // Later renders only replace its child.
                    if(adReLayout == null){
                        Log.i(TAG, "test2");
                        adReLayout = new RelativeLayout(activity);
                        //全屏relativeLayout
                        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        //最终广告在底部的relativeLayout
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_px, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if(showAtHeight != 0){
                            params.topMargin = showAtHeight + bannerAdHeight;
                        } else {
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                        //2 将渲染好的广告view放入relativeLayout
                        adReLayout.addView(adView, params);
                        //3 将relativeLayout放入cocos2d的contentview
                        activity.addContentView(adReLayout, layoutparams);
                    } else {
                        Log.i(TAG, "test3");
                        // The previous banner is removed before the new view is added with the
                        // same placement rules as the first render.
                        adReLayout.removeAllViews();
                        RelativeLayout.LayoutParams rllayout = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_px, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if(showAtHeight != 0){
                            params.topMargin = showAtHeight + bannerAdHeight;
                        } else {
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                        //2 将渲染好的广告view放入relativeLayout
                        adReLayout.addView(adView, params);
                    }
                }
            }
        });
        // false selects the SDK's default dislike dialog in bindDislike.
        bindDislike(ad, false);
        // 4: 下载类广告
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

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

    /**
     * 设置广告的不喜欢, 注意：强烈建议设置该逻辑，如果不设置dislike弹出框，用户可能会点击到广告外层，效果不属实
     *
     * @param ad
     * @param customStyle 是否自定义样式，true:样式自定义
     */
    private static void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            // Goes through ToutiaoController so the banner's StopAd runs on the UI thread; that
            // also sets stopAdState and keeps the banner off for later show calls.
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                //用户选择不喜欢原因后，移除广告展示
                ToutiaoController.StopAd();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onShow() {

            }
        });

    }

    /**
     * Cancels reloads and destroys the ad but keeps stopAdState and hideAdState, so a banner
     * stopped before stays blocked in the next activity.
     */
    static public void onDestroy() {
        CloseAdReload();
        if(mTTAd!=null){
            mTTAd.destroy();
            mTTAd = null;
        }
        // The views belong to the destroyed activity; the next show builds them in the new one.
        adView = null;
        adReLayout = null;
        adShown = false;
    }

    /**
     * Starts at most one reload timer, and a second call while one exists does nothing. The daemon
     * timer first fires after 10 seconds, then every 15 seconds, and each tick is posted to the UI
     * thread.
     */
    static public  void AdAutoReloadStart(){
        if(playerTimer != null){
            return;
        }

        // 启动广告刷新计时器
        playerTimer = new Timer(true);
        task = new TimerTask() {
            @Override
            public      void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once stopped, a tick cancels the timer instead of loading.
                        if(stopAdState){
                            CloseAdReload();
                        } else {
                            loadExpressAd(adCode);
                        }
                    }
                });
            }
        };

        playerTimer.schedule(task, 10000, 15000);

    }

    /**
     * Setting the field to null lets a later AdAutoReloadStart create a new Timer, since a
     * cancelled Timer cannot be scheduled again.
     */
    static public void CloseAdReload(){
        if(playerTimer != null){
            playerTimer.cancel();
            playerTimer = null;
        }
    }

    /**
     * Screen size in pixels, from Display.getSize on API 11 and up and through reflection below
     * that.
     */
    private static Point getDisplaySize(Display display) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return getDisplaySizeGE11(display);
        }
        return getDisplaySizeLT11(display);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static Point getDisplaySizeGE11(Display display) {
        Point size = new Point(0, 0);
        display.getSize(size);
        return size;
    }

    /**
     * Calls getWidth and getHeight by reflection; on failure it returns a point whose coordinates
     * are a negative code per exception type, from -1 for a missing method to -4 for an exception
     * thrown inside the call.
     */
    private static Point getDisplaySizeLT11(Display display) {
        try {
            Method getWidth = Display.class.getMethod("getWidth");
            Method getHeight = Display.class.getMethod("getHeight");
            return new Point(((Integer) getWidth.invoke(display)).intValue(),
                    ((Integer) getHeight.invoke(display)).intValue());
        } catch (NoSuchMethodException e) {
            return new Point(-1, -1);
        } catch (IllegalArgumentException e) {
            return new Point(-2, -2);
        } catch (IllegalAccessException e) {
            return new Point(-3, -3);
        } catch (InvocationTargetException e) {
            return new Point(-4, -4);
        }
    }

}
