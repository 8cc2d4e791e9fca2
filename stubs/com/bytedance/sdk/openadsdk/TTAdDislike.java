/*
 * Stand-in for the ad SDK's TTAdDislike (com.bytedance.sdk.openadsdk), which no registry serves: only
 * the callback that an express ad's close button answers.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }
}
