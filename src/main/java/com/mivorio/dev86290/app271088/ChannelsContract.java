/*
 * Holds the content URI for the provider's channel collection; BaseColumns contributes the _ID
 * column name.
 */
package com.mivorio.dev86290.app271088;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ChannelsContract implements BaseColumns {
	public static final Uri channelsUri = Uri.parse("content://com.mivorio.dev86290.app271088.provider.RSSFeed/channels");
}
