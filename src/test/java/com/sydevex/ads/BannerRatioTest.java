/*
 * Checks the banner's top margin for a height ratio on two screen shapes. With mdpi, dp equal px,
 * so the screen sizes and the expected margins are in pixels.
 */
package com.sydevex.ads;

import static com.sydevex.ads.BannerHost.placement;
import static org.cocos2dx.javascript.GameHost.idleMainLooper;
import static org.cocos2dx.javascript.GameHost.start;
import static org.junit.Assert.assertEquals;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BannerRatioTest {

    /** The banner's 70 px height is taken off, so that its bottom edge stands at the ratio. */
    @Test
    @Config(qualifiers = "w1080dp-h2400dp-mdpi")
    public void showBannerAtHeightRatio_placesTheBanner_higherOnNarrowScreens() {
        AppActivity activity = start();

        AdController.ShowBannerAtHeightRatio(0.9f); // 1080/2400 = 0.45: moved up to 0.875
        idleMainLooper();
        // 2400 * 875 / 1000 = 2100, and taking off 70 gives a top margin of 2030.
        assertEquals(2400 * 875 / 1000 - 70, placement(activity).topMargin);

        // The new screen height applies to the next show, which follows HideAd.
        RuntimeEnvironment.setQualifiers("w1080dp-h1920dp-mdpi");
        AdController.HideAd();
        AdController.ShowBannerAtHeightRatio(0.5f);
        idleMainLooper();
        // At 1080/1920 = 0.5625 the ratio 0.5 is used unchanged: 960 - 70 = 890.
        assertEquals(1920 / 2 - 70, placement(activity).topMargin);
    }
}
