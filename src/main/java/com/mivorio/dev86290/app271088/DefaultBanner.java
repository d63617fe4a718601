package com.mivorio.dev86290.app271088;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner that shows nothing; every operation does nothing and reports failure.
 */
public final class DefaultBanner extends BannerView {
    @Override
    protected boolean isEnabled() {
        // Always disabled; no banner is ever shown.
        return false;
    }

    @Override
    protected int getLayoutId() {
        // 0 is never a valid resource ID, so nothing can be inflated from it.
        return 0;  // Not needed
    }

    @Override
    protected int getStubId() {
        return 0;  // Not needed
    }

    @Override
    protected boolean setupView(View adView) {
        return false;  // Not needed
    }

    @Override
    public boolean attachToStub(Activity activity) {
        return false;  // Not needed
    }

    @Override
    public View inflateView(LayoutInflater inflater) {
        // Callers must handle a null view here.
        return null; // Not needed
    }

    @Override
    public boolean showAnimated(Activity activity, ViewGroup stubParent, ScrollDirection direction) {
        return false; // Not needed
    }
}
