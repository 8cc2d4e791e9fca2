/*
 * Finds the banner by position alone, with no view ids. The layout is the content's last child and
 * the banner is that layout's first child, so each helper assumes the banner layout was the most
 * recent view added to the content.
 */
package com.sydevex.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/** Where a banner shows: the RelativeLayout that ToutiaoBannerExpress adds to the activity's content. */
final class BannerHost {

    static RelativeLayout bannerLayout(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The cast fails if some other view was added to the content after the banner layout.
        return (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
    }

    static View banner(Activity activity) {
        return bannerLayout(activity).getChildAt(0);
    }

    static RelativeLayout.LayoutParams placement(Activity activity) {
        // Its topMargin is where the banner's top edge sits, as BannerRatioTest reads it.
        return (RelativeLayout.LayoutParams) banner(activity).getLayoutParams();
    }
}
