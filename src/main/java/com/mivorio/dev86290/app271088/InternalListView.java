/*
 * setEmptyView is sent on to the owning PullToRefreshListView, while applyEmptyView reaches
 * ListView's own setEmptyView; the owner can therefore install the view through applyEmptyView
 * without calling back into itself. getContextMenuInfo is overridden to make it public, returning
 * the superclass's result.
 */
package com.mivorio.dev86290.app271088;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

/**
 * ListView used inside a PullToRefreshListView. Calls to setEmptyView are
 * forwarded to the owning PullToRefreshListView.
 * 
 */
final class InternalListView extends ListView implements EmptyViewContainer {
	final PullToRefreshListView owner;

	public InternalListView(PullToRefreshListView owner, Context context, AttributeSet attrs) {
		super(context, attrs);
		this.owner = owner;
	}

	@Override
	public final void applyEmptyView(View emptyView) {
		super.setEmptyView(emptyView);
	}

	@Override
	public final ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return super.getContextMenuInfo();
	}

	@Override
	public final void setEmptyView(View emptyView) {
		owner.setEmptyView(emptyView);
	}
}
