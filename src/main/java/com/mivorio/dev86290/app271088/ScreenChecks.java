/*
 * Reports a small screen as the inverse of ScreenSizes.isLargeScreen, so a null context counts as
 * not small.
 */
package com.mivorio.dev86290.app271088;

import android.content.Context;

public final class ScreenChecks {
    public static boolean isSmallScreen(Context context) {
        return ScreenSizes.isLargeScreen(context) == false;
    }
}
