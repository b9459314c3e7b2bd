/*
 * Gives the screen width and height in pixels from the AppContext context's display metrics,
 * fetched anew on each call; AppContext must be initialised first.
 */
package com.mm.mediasdk.utils;

import android.util.DisplayMetrics;

import com.mm.mmutil.app.AppContext;

/**
 * Screen size from the app context's display metrics.
 */
public final class UIUtils {

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics() {
        return AppContext.getContext().getResources().getDisplayMetrics();
    }
}
