package org.cocos2dx.javascript;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The host's part in the tests: AppActivity started as Android starts it, and what the game's script got. */
public final class GameHost {

    public static AppActivity start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idleMainLooper();
        return activity;
    }

    public static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a message starting with these words was logged under the tag. */
    public static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    /** The scripts handed to evalString so far, once the GL thread has run what is queued on it. */
    public static List<String> scripts(AppActivity activity) throws InterruptedException {
        CountDownLatch glThreadDone = new CountDownLatch(1);
        activity.runOnGLThread(glThreadDone::countDown);
        assertTrue(glThreadDone.await(5, SECONDS));
        List<String> scripts = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }
}
