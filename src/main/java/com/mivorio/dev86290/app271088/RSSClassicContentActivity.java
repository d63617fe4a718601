/*
 * Queries the entries once in onCreate and hands that single cursor to a RssContentPagerAdapter,
 * which turns pager positions into pages. The cursor stays open for the life of the activity and
 * is closed in onDestroy. getEntryContent chooses the text to show for the cursor's current row.
 */
package com.mivorio.dev86290.app271088;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

/**
 * Pages through feed entries, one RSSContentFragment each. The intent's data is the entries URI
 * (all entries when absent); the "position" extra picks the first page shown and the
 * "displayOptions" extra the header parts shown.
 */
public class RSSClassicContentActivity extends FragmentActivity {
	/**
	 * These are bit flags combined in displayOptions and tested by RSSContentFragment; the
	 * default, 1 | 2 = 3, shows both title and date.
	 */
	static final int SHOW_TITLE = 1;
	static final int SHOW_DATE = 2;

	int displayOptions;
	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_classic_content);
		displayOptions = getIntent().getIntExtra("displayOptions", SHOW_TITLE | SHOW_DATE);
		Uri uri = (getIntent().getData() != null) ? getIntent().getData() : EntriesContract.entriesUri;
		// No projection, selection or sort is passed, so every column is fetched and the pages
		// follow the order in which the query returns rows.
		cursor = getContentResolver().query(uri, null, null, null, null);
		ViewPager pager = (ViewPager) findViewById(R.id.rss_pager);
		pager.setAdapter(new RssContentPagerAdapter(this, this, getSupportFragmentManager(), cursor));
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	@Override
	protected void onDestroy() {
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}

	/**
	 * The entry's content, else its description, else its summary.
	 */
	static String getEntryContent(Cursor cursor) {
		String[] columns = { "content", "description", "summary" };
		for (String column : columns) {
			// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of the
			// three columns. An empty string counts as missing, so a blank content falls through
			// to description.
			String text = cursor.getString(cursor.getColumnIndexOrThrow(column));
			if ((text != null) && !text.equals("")) {
				return text;
			}
		}
		// When all three are null or empty the result is an empty string, never null.
		return "";
	}
}
