// Stand-in for the Android-PullToRefresh library (v1.2 era): the pull-to-refresh list, holding
// an InternalListView. Only what InternalListView calls.
package com.mivorio.dev86290.app271088;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PullToRefreshListView extends PullToRefreshBase {
	private final InternalListView listView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new InternalListView(this, context, attrs);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setEmptyView(View emptyView) {
		// Unlike the library, the empty view is not moved into a wrapper layout first.
		listView.applyEmptyView(emptyView);
	}
}
