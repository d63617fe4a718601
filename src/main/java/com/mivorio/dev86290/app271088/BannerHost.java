/*
 * Lets a failed banner hand its container view to the host to show the next fallback, or reset the
 * fallback.
 */
package com.mivorio.dev86290.app271088;

import android.view.View;

/**
 * The host of a banner (BannerView.host): shows the next network in place of a banner that failed.
 */
public interface BannerHost {
    void showNextFallback(View containerView);

    void resetFallback();
}
