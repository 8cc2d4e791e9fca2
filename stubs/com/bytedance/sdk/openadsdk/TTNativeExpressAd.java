/*
 * Stand-in for the ad SDK's TTNativeExpressAd (com.bytedance.sdk.openadsdk), which no registry
 * serves. Its view is a plain box with a close button in it; rendering sizes it to the slot's
 * accepted size and answers onRenderSuccess on the main thread, the close button answers the
 * dislike callback, and an interstitial is shown in a dialog over the given activity, then
 * dismissed.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** The listener of an interstitial, which is also told when it is dismissed. */
    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    /** The stand-in's ads open a landing page; none is a download ad. */
    static final int INTERACTION_TYPE_LANDING_PAGE = 3;

    private final Context context;
    private final AdSlot adSlot;
    private FrameLayout expressView;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private boolean destroyed = false;

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        this.context = context;
        this.adSlot = adSlot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    /** Nothing is downloaded by a landing-page ad. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** One ad is held, so there is nothing to slide to. */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_LANDING_PAGE;
    }

    public void render() {
        TTAdNative.onMainThread(() -> {
            if (destroyed || listener == null) {
                return;
            }
            View view = getExpressView();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = (int) adSlot.getExpressViewAcceptedWidth();
            params.height = (int) adSlot.getExpressViewAcceptedHeight();
            view.setLayoutParams(params);
            listener.onRenderSuccess(view, adSlot.getExpressViewAcceptedWidth(), adSlot.getExpressViewAcceptedHeight());
        });
    }

    public void showInteractionExpressAd(final Activity activity) {
        TTAdNative.onMainThread(() -> {
            if (destroyed) {
                return;
            }
            View view = getExpressView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            Dialog dialog = new Dialog(activity);
            dialog.setOwnerActivity(activity);
            dialog.setContentView(view);
            dialog.show();
            listener.onAdShow(view, INTERACTION_TYPE_LANDING_PAGE);
            dialog.dismiss();
            if (listener instanceof AdInteractionListener) {
                ((AdInteractionListener) listener).onAdDismiss();
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    private View getExpressView() {
        if (expressView == null) {
            expressView = new FrameLayout(context);
            expressView.setLayoutParams(new ViewGroup.LayoutParams(
                    (int) adSlot.getExpressViewAcceptedWidth(), (int) adSlot.getExpressViewAcceptedHeight()));
            expressView.setOnClickListener(v -> listener.onAdClicked(v, INTERACTION_TYPE_LANDING_PAGE));
            View closeButton = new View(context);
            closeButton.setContentDescription("close");
            closeButton.setOnClickListener(v -> {
                if (dislikeCallback != null) {
                    dislikeCallback.onShow();
                    dislikeCallback.onSelected(0, "not interested", false);
                }
            });
            expressView.addView(closeButton, new FrameLayout.LayoutParams(20, 20));
        }
        return expressView;
    }
}
