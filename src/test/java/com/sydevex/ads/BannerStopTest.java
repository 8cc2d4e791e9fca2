/*
 * Checks that StopAd removes the shown banner and that both show calls made afterwards leave the
 * banner layout empty.
 */
package com.sydevex.ads;

import static com.sydevex.ads.BannerHost.bannerLayout;
import static org.cocos2dx.javascript.GameHost.idleMainLooper;
import static org.cocos2dx.javascript.GameHost.start;
import static org.junit.Assert.assertEquals;

import android.widget.RelativeLayout;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerStopTest {

    @Test
    public void stopAd_removesTheBanner_andLaterShowsDoNothing() {
        AppActivity activity = start();
        AdController.ShowBannerAd();
        idleMainLooper();
        // Taken before StopAd so the later checks look at the same layout object.
        RelativeLayout bannerLayout = bannerLayout(activity);

        AdController.StopAd();
        idleMainLooper();
        assertEquals(0, bannerLayout.getChildCount());

        AdController.ShowBannerAd();
        // Both show paths are checked, the plain show and the ratio show.
        AdController.ShowBannerAtHeightRatio(0.5f);
        idleMainLooper();
        assertEquals(0, bannerLayout.getChildCount());
    }
}
