/*
 * Stand-in for the Cocos2d-x engine's Java-to-JavaScript bridge. The engine would run each script in
 * the game; this stand-in only logs it under TAG, so that the start and the tests can read it back.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "JsBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
