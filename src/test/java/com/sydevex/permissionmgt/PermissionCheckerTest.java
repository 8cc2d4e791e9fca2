/*
 * Tests how PermissionChecker reports ACCESS_COARSE_LOCATION to the game script. A permission
 * already held answers true at once. One not held causes a request, which Robolectric records and
 * the test answers through the activity. An exception is reported with its text. Each case checks
 * the exact list of scripts handed to the bridge.
 */
package com.sydevex.permissionmgt;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.cocos2dx.javascript.GameHost.scripts;
import static org.cocos2dx.javascript.GameHost.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/** Robolectric plays Android's permission dialog. */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {

    private static final String TRUE = "app.emitter.emit(\"permissionCheckResult\",{a:'true'});";
    private static final String FALSE = "app.emitter.emit(\"permissionCheckResult\",{a:'false'});";

    @Test
    public void checkPermission_whenHeld_answersTrueAtOnce() throws Exception {
        AppActivity activity = start();
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION);

        PermissionChecker.CheckPermission(ACCESS_COARSE_LOCATION);

        assertEquals(Collections.singletonList(TRUE), scripts(activity));
    }

    /**
     * Checks that the last request used MapPermissionCode and asked for coarse location alone. It
     * then delivers the result to the activity as Android would after its dialog.
     */
    private static void answer(AppActivity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionChecker.MapPermissionCode, request.requestCode);
        assertArrayEquals(new String[]{ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void checkPermission_whenNotHeld_asksAndReportsTheGrantOnce() throws Exception {
        AppActivity activity = start();

        PermissionChecker.CheckPermission(ACCESS_COARSE_LOCATION);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        // A second delivery of the same grant must not add a second script, so the grant is
        // reported once.
        answer(activity, PackageManager.PERMISSION_GRANTED);

        assertEquals(Collections.singletonList(TRUE), scripts(activity));
    }

    @Test
    public void checkPermission_whenNotHeld_reportsTheDenial() throws Exception {
        AppActivity activity = start();

        PermissionChecker.CheckPermission(ACCESS_COARSE_LOCATION);
        answer(activity, PackageManager.PERMISSION_DENIED);

        assertEquals(Collections.singletonList(FALSE), scripts(activity));
    }

    @Test
    public void checkPermission_thatThrows_reportsTheException() throws Exception {
        AppActivity activity = start();
        // Passing null to Init is what makes the check throw here. The one script then carries the
        // exception's text after the 'excption:' prefix.
        PermissionChecker.Init(null);

        PermissionChecker.CheckPermission(ACCESS_COARSE_LOCATION);

        assertEquals(1, scripts(activity).size());
        assertTrue(scripts(activity).get(0).startsWith("app.emitter.emit(\"permissionCheckResult\",{a:'excption:"));
    }
}
