/*
 * Checks that disliking a shown banner removes it and blocks later shows. This must hold even when
 * the auto-reload timer has already queued a load on the main thread before the click is handled.
 */
package com.sydevex.ads;

import static com.sydevex.ads.BannerHost.banner;
import static com.sydevex.ads.BannerHost.bannerLayout;
import static org.cocos2dx.javascript.GameHost.idleMainLooper;
import static org.cocos2dx.javascript.GameHost.start;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerDislikeTest {

    @Test
    public void dislikingTheBanner_stopsIt_evenWithAReloadQueued() throws Exception {
        AppActivity activity = start();
        AdController.ShowBannerAd();
        idleMainLooper();
        RelativeLayout bannerLayout = bannerLayout(activity);
        ToutiaoBannerExpress.AdAutoReloadStart();
        Thread.sleep(10_500); // the reload timer's first tick queues its load on the main thread

        ((ViewGroup) banner(activity)).getChildAt(0).performClick();
        idleMainLooper();
        assertEquals(0, bannerLayout.getChildCount());

        // A later show also stays empty, so the dislike stops banners in general, not just the
        // current one.
        AdController.ShowBannerAd();
        idleMainLooper();
        assertEquals(0, bannerLayout.getChildCount());
    }
}
