/*
 * Holds the provider's entry URIs; EntryCursorAdapter appends a row id to entriesUri to address
 * one entry's thumbnail.
 */
package com.mivorio.dev86290.app271088;

import android.net.Uri;
import android.provider.BaseColumns;

public final class EntriesContract implements BaseColumns {
	public static final Uri entriesUri = Uri.parse("content://com.mivorio.dev86290.app271088.provider.RSSFeed/entries");
	public static final Uri entriesListUri = Uri.parse("content://com.mivorio.dev86290.app271088.provider.RSSFeed/entrieslist");
}
