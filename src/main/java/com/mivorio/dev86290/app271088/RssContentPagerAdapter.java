/*
 * Builds one content fragment per cursor row, taking the row's title, link, content, formatted
 * date and the activity's display options. The cursor is expected to be on the row for the
 * requested page. The date is formatted relative to now, or is an empty string when pubdate is
 * missing, empty or unparseable.
 */
package com.mivorio.dev86290.app271088;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Date;

/**
 * ViewPager adapter that converts a cursor query into a series of RSS content
 * fragments.
 * 
 */
public final class RssContentPagerAdapter extends CursorFragmentPagerAdapter {
	final RSSClassicContentActivity activity;

	public RssContentPagerAdapter(RSSClassicContentActivity activity, Context context, FragmentManager fm, Cursor cursor) {
		super(context, fm, cursor);
		this.activity = activity;
	}

	@Override
	public final Fragment createFragment(Context context, Cursor cursor) {
		final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		final String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
		// Content is chosen by the activity's static helper and not read from a single column
		// here.
		final String content = RSSClassicContentActivity.getEntryContent(cursor);
		String formattedDate = "";
		final String pubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
		if ((pubDate != null) && !pubDate.equals("")) {
			final Date parsedDate = DateParser.parseDate(pubDate);
			final Date currentDate = new Date();
			if (parsedDate != null) {
				formattedDate = DateParser.formatDate(context, parsedDate, currentDate);
			}
		}

		// Display options are read from the activity when each page is created, so a page created
		// later sees any newer options.
		return RSSContentFragment.newInstance(title, link, content, formattedDate, activity.displayOptions);
	}
}
