package com.mivorio.dev86290.app271088;

import android.content.Context;

public final class ScreenSizes {
    /**
     * Compared with heightPixels in raw pixels, not dp: a height of 500 counts as small and 501 as
     * large.
     */
    private static final int LARGE_PHYSICAL_SCREEN_THRESHOLD = 500;

    /**
     * Returns whether the device has a "large" screen, based on its height in pixels.
     * @param context The context can be either the activity context or the application
     * context.  If null, the screen is assumed to be large.
     * @return Whether the device has a "large" screen, based on its height in pixels.
     */
    public static boolean isLargeScreen(Context context) {

        if (context == null) {
            // Let's not crash, but if there's no context, then...can't do much.
            return true;
        }

        android.util.DisplayMetrics displayMetrics;
        // An activity reports its window's default display; any other context falls back to its
        // resource metrics.
        if (context instanceof android.app.Activity) {
            // Use the activity's display, if available.
            android.view.WindowManager wm = ((android.app.Activity)context).getWindowManager();
            android.view.Display display = wm.getDefaultDisplay();
            displayMetrics = new android.util.DisplayMetrics();
            display.getMetrics(displayMetrics);
        }
        else {
            android.content.res.Resources resources = context.getResources();
            displayMetrics = new android.util.DisplayMetrics();
            if (resources != null) {
                displayMetrics = resources.getDisplayMetrics();
            }
        }

        // Assume a large screen unless the metrics say otherwise.
        boolean isLarge = true;

        if (context != null && displayMetrics != null) {
            // heightPixels follows the current orientation, so rotating the device can change the
            // result.
            isLarge = (displayMetrics.heightPixels > LARGE_PHYSICAL_SCREEN_THRESHOLD);
        }

        return isLarge;
    }

}
