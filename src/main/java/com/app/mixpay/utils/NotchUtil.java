package com.app.mixpay.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Sizes of the system bars, for screens that draw under the status bar.
 */
public class NotchUtil {

    /**
     * The status bar height in pixels, or 0 when the system does not define it.
     */
    public static int getStatusBarHeightPx(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the framework defines no such dimension.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
