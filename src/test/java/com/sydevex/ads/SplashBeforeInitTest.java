/*
 * Calls ShowSplashAd in a process where the ads were never initialised. The call must block its
 * caller for at least a second and then start no activity.
 */
package com.sydevex.ads;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A process of its own: the ads are never initialised here. */
@RunWith(RobolectricTestRunner.class)
public class SplashBeforeInitTest {

    @Test
    public void showSplashAd_beforeInit_givesUpAfterItsWait() {
        long start = System.currentTimeMillis();

        AdController.ShowSplashAd();

        // The wait happens inside the call itself, so wall-clock time measured around it, not a
        // looper idle, shows that the wait took place.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
