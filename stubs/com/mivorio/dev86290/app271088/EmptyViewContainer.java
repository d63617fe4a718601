// Stand-in for the Android-PullToRefresh library (v1.2 era): the interface through which the
// pull-to-refresh view sets the empty view on its inner list.
package com.mivorio.dev86290.app271088;

import android.view.View;

public interface EmptyViewContainer {
	void applyEmptyView(View emptyView);
}
