package com.mivorio.dev86290.app271088;

import android.view.View;

/**
 * Stand-in for the app's banner wrapper around an extra ad network's SDK, which is not here. Switched off, as
 * NullNetwork: it shows nothing, so AdFallbackController and the screens run without ads.
 */
public final class ExtraNetwork extends BannerView {

	@Override
	protected final boolean isEnabled() {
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

	@Override
	protected final boolean setupView(View adView) {
		return false;
	}
}
