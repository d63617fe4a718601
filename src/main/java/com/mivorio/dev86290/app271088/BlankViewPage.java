/*
 * A BannerView that does nothing: it has no layout or stub id, inflates no view, reports itself
 * disabled, and returns false from setup, attach and the animated show.
 */
package com.mivorio.dev86290.app271088;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class BlankViewPage extends BannerView {
    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected final int getStubId() {
        return 0;
    }

    @Override
    public final View inflateView(LayoutInflater inflater) {
        // Returns null instead of a view and never uses the inflater it is given.
        return null;
    }

    @Override
    protected final boolean setupView(View view) {
        return false;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    public final boolean attachToStub(Activity activity) {
        return false;
    }

    @Override
    public final boolean showAnimated(Activity activity, ViewGroup vg, ScrollDirection direction) {
        return false;
    }
}
