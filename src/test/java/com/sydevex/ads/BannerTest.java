/*
 * Drives the banner through AdController on a Robolectric AppActivity. Showing it aligns it to the
 * parent's bottom and makes it visible. Hiding it makes it INVISIBLE, and showing it again brings
 * back the same view. After the first activity is paused, stopped and destroyed, a newly started
 * one shows a banner as well. Each call is followed by idling the main looper, because the stub ad
 * SDK posts its load and render answers to the main thread.
 */
package com.sydevex.ads;

import static com.sydevex.ads.BannerHost.banner;
import static com.sydevex.ads.BannerHost.placement;
import static org.cocos2dx.javascript.GameHost.idleMainLooper;
import static org.cocos2dx.javascript.GameHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.RelativeLayout;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void showBannerAd_attachesAtTheBottom_hideThenShowKeepsIt_andARecreatedActivityShowsItAgain() {
        ActivityController<AppActivity> created = Robolectric.buildActivity(AppActivity.class).setup();
        idleMainLooper();
        AppActivity activity = created.get();

        AdController.ShowBannerAd();
        idleMainLooper();
        View banner = banner(activity);
        assertEquals(RelativeLayout.TRUE, placement(activity).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(View.VISIBLE, banner.getVisibility());

        AdController.HideAd();
        idleMainLooper();
        assertEquals(View.INVISIBLE, banner.getVisibility());

        AdController.ShowBannerAd();
        idleMainLooper();
        // assertSame shows that the second show reuses the view that was hidden instead of making
        // a new banner.
        assertSame(banner, banner(activity));
        assertEquals(View.VISIBLE, banner.getVisibility());

        created.pause().stop().destroy();
        AppActivity recreated = start();
        AdController.ShowBannerAd();
        idleMainLooper();
        assertEquals(View.VISIBLE, banner(recreated).getVisibility());
    }
}
