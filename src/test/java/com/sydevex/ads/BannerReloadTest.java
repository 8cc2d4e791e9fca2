/*
 * Checks ToutiaoBannerExpress's auto-reload: once started, a new banner replaces the shown one and
 * the old ad is destroyed, and after CloseAdReload the banner stays. The timer runs on real time
 * and posts its work to the main thread, so the test waits in real time while running the looper.
 */
package com.sydevex.ads;

import static com.sydevex.ads.BannerHost.banner;
import static org.cocos2dx.javascript.GameHost.idleMainLooper;
import static org.cocos2dx.javascript.GameHost.start;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The reload timer runs on real time: its first reload comes after 10 s, then one every 15 s. */
@RunWith(RobolectricTestRunner.class)
public class BannerReloadTest {

    private static void runFor(long millis) throws InterruptedException {
        // Each pass sleeps 100 ms of real time so the timer advances, then idles the looper so
        // whatever the timer posted runs; the loop ends after millis of wall time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            idleMainLooper();
        }
    }

    @Test
    public void autoReload_loadsANewBannerOnItsTimer_untilClosed() throws Exception {
        AppActivity activity = start();
        AdController.ShowBannerAd();
        idleMainLooper();
        View first = banner(activity);
        Object firstAd = ReflectionHelpers.getStaticField(ToutiaoBannerExpress.class, "mTTAd");

        ToutiaoBannerExpress.AdAutoReloadStart();
        // 12 s passes the first reload at 10 s but not the second, which is due at 25 s.
        runFor(12_000);
        View reloaded = banner(activity);
        assertNotSame(first, reloaded);
        // The replaced ad's destroyed field is read reflectively.
        assertTrue("the replaced ad is destroyed", ReflectionHelpers.<Boolean>getField(firstAd, "destroyed"));

        ToutiaoBannerExpress.CloseAdReload();
        // 15 s is a full reload period, so a timer still running would have replaced the banner.
        runFor(15_000);
        assertSame(reloaded, banner(activity));
    }
}
