/*
 * Creates and upgrades the "rssfeed.db" SQLite database, which has a channel table and an entry
 * table linked by channel_id. The constructor opens the database for writing at once and trims
 * each channel's stored entries, so building the helper does disk work and may run onCreate or
 * onUpgrade first. An upgrade from version 1 to 2 keeps the data and adds a column; any other
 * upgrade drops both tables, empties the external cache folder and creates the tables again.
 */
package com.mivorio.dev86290.app271088;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import java.io.File;

final class RssFeedDbHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 2;
	private static final String DB_NAME = "rssfeed.db";
	static final String tableChannel = "rssfeed_channel";
	static final String tableEntry = "rssfeed_entry";
	/**
	 * True when Java assertions are off for RSSFeedProvider's class, in which case onUpgrade skips
	 * its version check.
	 */
	private static final boolean assertionsDisabled = !RSSFeedProvider.class.desiredAssertionStatus();

	RssFeedDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// Trimming runs on every construction, not only when the database is created.
		trimOldEntries();
	}

	/**
	 * Deletes the plain files directly inside the app's external cache folder; delete fails for
	 * non-empty subfolders, which are left in place.
	 */
	private static void clearCache() {
		File cacheDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev86290.app271088/cache");
		if (cacheDir.isDirectory()) {
			String[] fileNames = cacheDir.list();
			int size = fileNames.length;
			for (int i = 0; i < size; i++) {
				new File(cacheDir, fileNames[i]).delete();
			}
		}
	}

	private void trimOldEntries() {
		Cursor tmpCursor = null;
		
		SQLiteDatabase db = getWritableDatabase();
		// Column 0 of the channel table is _id, following the column order in onCreate.
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableChannel, null); 
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					long channelId = cursor.getLong(0);
					SQLiteStatement sql = db.compileStatement("SELECT COUNT(*) FROM " + tableEntry + " WHERE channel_id=" + channelId);
					long count = sql.simpleQueryForLong();
					sql.close();
					// A channel is trimmed only once it holds more than 200 entries, and then back
					// to its newest 100. For example, 250 entries lose 150 and 180 entries are
					// untouched. LIMIT -1 OFFSET 100 in SQLite selects every row after the first
					// 100.
					if (count > 200) {
						// pubdate is TEXT, so "newest" follows string order of the stored dates.
						tmpCursor = db.rawQuery("SELECT * FROM " + tableEntry + " WHERE _id in( SELECT _id FROM " + tableEntry + " WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)", null);
						if (tmpCursor.moveToFirst()) {
							do {
								// Files named by the _data column are deleted before the rows,
								// while their paths can still be read.
								int index = tmpCursor.getColumnIndex("_data");
								if (index != -1 && !tmpCursor.isNull(index)) {
									String path = tmpCursor.getString(index);
									File file = new File(path);
									if (file.exists()) {
										file.delete();
									}
								}
							} while (tmpCursor.moveToNext());
						}
						tmpCursor.close();
						
						// Uses the same subquery as the select above, so the deleted rows match
						// the files just removed.
						db.execSQL("DELETE FROM " + tableEntry + " WHERE _id in( SELECT _id FROM " + tableEntry + " WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)");
					}
				} while (cursor.moveToNext());
			}
			
			if (cursor != null) {
				cursor.close();
			}
		}
		
		if (tmpCursor != null) {
			tmpCursor.close();
		}
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		// title and link are UNIQUE, so inserting a second channel with either value already
		// present fails.
		String channelTableQuery = "CREATE TABLE " + tableChannel + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE,link TEXT UNIQUE,last_update TEXT);";
		database.execSQL(channelTableQuery);
		String entryTableQuery = "CREATE TABLE " + tableEntry + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,title TEXT,description TEXT,summary TEXT,content TEXT,link TEXT,pubdate TEXT,updated TEXT,author TEXT,thumb TEXT,has_been_read boolean,media_link TEXT,_data TEXT);";
		database.execSQL(entryTableQuery);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Checked only when assertions are enabled; this helper is built for version 2.
		if (!assertionsDisabled && newVersion != 2) {
			throw new AssertionError();
		}
		
		// Upgrade from 1 to 2 by adding a column
		if ((oldVersion == 1) && (newVersion == 2)) {
			// Any SQLException from the ALTER, for example when the column already exists, is
			// ignored.
			try {
				database.execSQL("ALTER TABLE " + tableEntry + " ADD COLUMN media_link TEXT");
			} catch (SQLException e) {
				// Ignore exception
			}
		} else {
			// Every other version pair discards all stored channels and entries before recreating
			// the tables.
			database.execSQL("DROP TABLE IF EXISTS " + tableChannel);
			database.execSQL("DROP TABLE IF EXISTS " + tableEntry);
			clearCache();
			onCreate(database);
		}
	}
}
