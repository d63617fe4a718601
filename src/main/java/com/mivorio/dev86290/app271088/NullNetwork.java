/*
 * Banner that shows nothing: every override returns null, false or 0. It inflates no view,
 * attaches to no stub, reports itself disabled, and has no layout or stub id.
 */
package com.mivorio.dev86290.app271088;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NullNetwork extends BannerView {

	@Override
	public final View inflateView(LayoutInflater inflater) {
		return null;
	}

	@Override
	public final boolean attachToStub(Activity activity) {
		return false;
	}

	@Override
	protected final boolean isEnabled() {
		return false;
	}


	@Override
	public final boolean showAnimated(Activity activity, ViewGroup viewGroup, ScrollDirection direction) {
		return false;
	}

	@Override
	protected final boolean setupView(View adView) {
		return false;
	}

	@Override
	protected final int getLayoutId() {
		return 0;
	}

	@Override
	protected final int getStubId() {
		return 0;
	}
}
