/*
 * Keeps one row's child views, found once in newView, and the entry id that bindView last bound to
 * the row.
 */
package com.mivorio.dev86290.app271088;

import android.widget.ImageView;
import android.widget.TextView;

public final class EntryViewHolder {
	TextView titleView = null;
	TextView descriptionView = null;
	TextView dateView = null;
	ImageView thumbnailView = null;
	int entryId = 0;

	protected EntryViewHolder() {
	}
}
