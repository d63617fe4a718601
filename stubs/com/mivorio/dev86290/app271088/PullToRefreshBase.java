// Stand-in for the Android-PullToRefresh library (v1.2 era), which no registry serves in that
// form: the base of the pull-to-refresh views. Only what PullToRefreshSmoothScroller calls.
package com.mivorio.dev86290.app271088;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase extends LinearLayout {

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Scrolls the view so that the header shows; negative values pull it down into sight.
	 */
	protected final void setHeaderScroll(int y) {
		// Unlike the library, this does not clamp y to the maximum pull distance.
		scrollTo(0, y);
	}
}
