/*
 * Stand-in for the ad SDK's entry point (com.bytedance.sdk.openadsdk), which no registry serves. No
 * network: init succeeds for any non-empty app id and fails for an empty one.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    private static TTAdManager adManager;

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (config.getAppId() == null || config.getAppId().isEmpty()) {
            callback.fail(-1, "app id is empty");
            return;
        }
        adManager = new TTAdManager();
        callback.success();
    }

    public static boolean isInitSuccess() {
        return adManager != null;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
