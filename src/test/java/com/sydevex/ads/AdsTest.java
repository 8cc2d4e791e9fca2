/*
 * Robolectric tests of AdController as the game sees it: preloading at init, the interstitial
 * dialog, the splash flow, and reward and full-screen plays with their reloads. Each test starts
 * from GameHost.start, which gives the running AppActivity. Results are checked only after
 * idleMainLooper, because the ad callbacks arrive through the main looper.
 */
package com.sydevex.ads;

import static org.cocos2dx.javascript.GameHost.idleMainLooper;
import static org.cocos2dx.javascript.GameHost.logged;
import static org.cocos2dx.javascript.GameHost.scripts;
import static org.cocos2dx.javascript.GameHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void initAds_initialisesTheSdkWithTheAppIdAndPreloadsTheAds() {
        start();

        assertEquals("5029768", ToutiaoController.GetAppParamInstance().appId);
        // IsRewardAdReady and IsFullScreenVideoAdReady answer with the strings "true" and "false",
        // while IsVideoReady answers with a boolean.
        assertEquals("true", AdController.IsRewardAdReady());
        assertTrue(AdController.IsVideoReady());
        assertEquals("true", AdController.IsFullScreenVideoAdReady());
    }

    @Test
    public void initAds_withoutActivity_onlyLogs() {
        start();
        // Clearing the activity after start makes InitAds take its no-activity branch.
        AdController.SetActivity(null);

        AdController.InitAds();

        assertTrue(logged("AdContoller", "No activity!"));
    }

    @Test
    public void showInterstitialAd_showsTheAdOverTheActivity() {
        AppActivity activity = start();

        AdController.ShowInterstitialAd();
        // Load, render and show arrive through queued callbacks, so the looper must run before the
        // dialog exists.
        idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertSame(activity, dialog.getOwnerActivity());
        assertTrue(logged("ToutiaoInterExp", "interstitial ad dismissed"));
    }

    @Test
    public void showSplashAd_afterInit_showsTheLaunchAdUntilItEnds() {
        AppActivity activity = start();

        AdController.ShowSplashAd();
        // The start is only recorded, so the test builds the splash activity from the recorded
        // intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ToutiaoSplashActivity.class.getName(), started.getComponent().getClassName());

        ToutiaoSplashActivity splash = Robolectric.buildActivity(ToutiaoSplashActivity.class, started).setup().get();
        idleMainLooper();
        ViewGroup container = (ViewGroup) splash.findViewById(android.R.id.content);
        // The content's first child is the splash container; one child inside it means the loaded
        // splash view was added.
        assertEquals(1, ((ViewGroup) container.getChildAt(0)).getChildCount());
        assertFalse(splash.isFinishing());

        // Advancing the looper three seconds lets the shown ad run out, after which the activity
        // is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void showSplashAd_skipped_finishes() {
        AppActivity activity = start();
        AdController.ShowSplashAd();
        ToutiaoSplashActivity splash = Robolectric.buildActivity(ToutiaoSplashActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idleMainLooper();

        ViewGroup container = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // The click lands on the splash view inside the container, and the test expects it to end
        // the activity the way a skip does.
        container.getChildAt(0).performClick();

        assertTrue(splash.isFinishing());
    }

    @Test
    public void playRewardAd_rewardsTheGameOnCloseAndLoadsTheNext() throws Exception {
        AppActivity activity = start();
        assertEquals("true", AdController.IsRewardAdReady());

        AdController.PlayRewardAd();
        // Readiness drops as soon as play is called, before any callback. The second play
        // therefore only logs "Video ad not ready!" and adds no second reward.
        assertEquals("false", AdController.IsRewardAdReady());
        AdController.PlayRewardAd();
        assertTrue(logged("TouTiao", "Video ad not ready!"));
        idleMainLooper();

        // Exactly one event, carrying the reward name, reaches the game after the close.
        assertEquals(Collections.singletonList(
                "cc.eventManager.dispatchCustomEvent('rewardAdResult',{a:'rewardName'});"), scripts(activity));
        assertEquals("true", AdController.IsRewardAdReady());
    }

    @Test
    public void rewardAd_closedWithoutAVerifiedReward_givesTheGameNone() throws Exception {
        AppActivity activity = start();
        AdController.PlayRewardAd();
        idleMainLooper();

        // The SDK tells the next ad's listener that its reward failed to verify, then that it closed.
        TTRewardVideoAd.RewardAdInteractionListener next = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(ToutiaoController.class, "mttRewardVideoAd"), "listener");
        next.onRewardVerify(false, 0, "freeCoin", 1, "verify failed");
        next.onAdClose();

        // An unverified reward still dispatches rewardAdResult, but with an empty name.
        assertEquals(Arrays.asList("cc.eventManager.dispatchCustomEvent('rewardAdResult',{a:'rewardName'});",
                "cc.eventManager.dispatchCustomEvent('rewardAdResult',{a:''});"), scripts(activity));
    }

    @Test
    public void rewardAd_aFailedLoad_letsTheNextInitLoadAgain() {
        start();
        AdParamStruct app = ToutiaoController.GetAppParamInstance();
        String rewardAdId = app.rewardAdId;
        // GetAppParamInstance returns the shared parameters, so the load that follows the play
        // uses this empty id and fails.
        app.rewardAdId = "";
        AdController.PlayRewardAd();
        idleMainLooper();
        assertEquals("false", AdController.IsRewardAdReady());

        app.rewardAdId = rewardAdId;
        // With the id restored, starting again must load a reward ad, so the earlier failure
        // leaves nothing blocking.
        start();

        assertEquals("true", AdController.IsRewardAdReady());
    }

    @Test
    public void playFullScreenVideoAd_playsOnceAndLoadsTheNext() {
        start();
        assertEquals("true", AdController.IsFullScreenVideoAdReady());

        AdController.PlayFullScreenVideoAd();
        // playFullScreenVideoAd clears its slot on show, so readiness is false before the looper
        // runs.
        assertEquals("false", AdController.IsFullScreenVideoAdReady());
        idleMainLooper();

        assertTrue(logged("ToutiaoFullScreen", "fullScreenVideoAd complete"));
        // onAdClose reloaded with the unchanged code, so an ad is ready again.
        assertEquals("true", AdController.IsFullScreenVideoAdReady());
    }

    @Test
    public void playFullScreenVideoAd_withEmptyCodeId_hasNoneToPlayAfterThePreloadedOne() {
        AppActivity activity = start();
        // Init keeps the ad already held, sets the empty code and starts a load that fails. The
        // held ad still plays, and its close reloads with the empty code, which also fails.
        ToutiaoFullScreenVideoAd.Init(activity, "");
        AdController.PlayFullScreenVideoAd();
        idleMainLooper();
        assertEquals("false", AdController.IsFullScreenVideoAdReady());
        // Cleared so the checks below see only the second play's logs.
        ShadowLog.clear();

        AdController.PlayFullScreenVideoAd();
        idleMainLooper();

        assertTrue(logged("ToutiaoFullScreen", "Full screen video ad not ready!"));
        assertFalse(logged("ToutiaoFullScreen", "fullScreenVideoAd show"));
    }
}
