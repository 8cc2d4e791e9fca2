/*
 * Stand-in for the ad SDK's TTSplashAd (com.bytedance.sdk.openadsdk), which no registry serves. Its
 * view is a plain View: once it is on screen the listener hears onAdShow, then onAdTimeOver after
 * SHOW_TIME_MS on the main looper; a tap on it is the skip button and ends it with onAdSkip.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    static final long SHOW_TIME_MS = 3000;

    private final View splashView;
    private AdInteractionListener listener;
    private final Runnable timeOver = () -> {
        if (listener != null) {
            listener.onAdTimeOver();
        }
    };

    TTSplashAd(Context context) {
        splashView = new View(context);
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if (listener != null) {
                    listener.onAdShow(view, TTNativeExpressAd.INTERACTION_TYPE_LANDING_PAGE);
                }
                view.postDelayed(timeOver, SHOW_TIME_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                view.removeCallbacks(timeOver);
            }
        });
        splashView.setOnClickListener(view -> {
            view.removeCallbacks(timeOver);
            if (listener != null) {
                listener.onAdSkip();
            }
        });
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
