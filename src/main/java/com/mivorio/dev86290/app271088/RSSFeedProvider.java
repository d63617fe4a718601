/*
 * Maps content URIs onto two tables. The matcher picks the channel or entry table and whether the
 * URI names a single row, and where and whereArgs then fold that row id into the caller's
 * selection. Queries register their URI for change notices, and writes send notices so observing
 * cursors can requery: insert notifies the whole table's URI, while update and delete notify the
 * URI given. openFile serves entry rows only; when no recorded file exists it downloads the
 * thumbnail and writes the path back before opening it.
 */
package com.mivorio.dev86290.app271088;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Channels and entries of the feeds (ChannelsContract, EntriesContract) in RssFeedDbHelper's
 * tables. Opening entries/# gives the entry's thumbnail, fetched from its thumb (or media) link
 * into the cache directory on first use and recorded in _data.
 */
public class RSSFeedProvider extends ContentProvider {
	private static final String AUTHORITY = "com.mivorio.dev86290.app271088.provider.RSSFeed";
	private static final int CHANNELS = 1;
	private static final int CHANNEL_ID = 2;
	private static final int ENTRIES = 3;
	private static final int ENTRY_ID = 4;
	/**
	 * Shared by all instances and filled once by the static block below before any call uses it.
	 */
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		matcher.addURI(AUTHORITY, "channels", CHANNELS);
		matcher.addURI(AUTHORITY, "channels/#", CHANNEL_ID);
		matcher.addURI(AUTHORITY, "entries", ENTRIES);
		// A second path for the whole entry table; it behaves exactly like entries.
		matcher.addURI(AUTHORITY, "entrieslist", ENTRIES);
		matcher.addURI(AUTHORITY, "entries/#", ENTRY_ID);
	}

	private RssFeedDbHelper dbHelper;

	@Override
	public boolean onCreate() {
		// Only the helper is built here; the database opens when getReadableDatabase or
		// getWritableDatabase is first called.
		dbHelper = new RssFeedDbHelper(getContext());
		return true;
	}

	private static String table(Uri uri) {
		switch (matcher.match(uri)) {
		case CHANNELS:
		case CHANNEL_ID:
			return RssFeedDbHelper.tableChannel;
		case ENTRIES:
		case ENTRY_ID:
			return RssFeedDbHelper.tableEntry;
		default:
			// Query, insert, update, delete and getType all go through here, so an unmatched URI
			// fails with this exception before the database is touched.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static boolean isItem(Uri uri) {
		int match = matcher.match(uri);
		return (match == CHANNEL_ID) || (match == ENTRY_ID);
	}

	// The row id of an item URI is bound as the first selection argument.
	private static String where(Uri uri, String selection) {
		if (!isItem(uri)) {
			return selection;
		}
		// For example, entries/7 with selection "read=0" gives "_id=? AND (read=0)"; the
		// parentheses keep an OR in the caller's selection from escaping the id test.
		return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (!isItem(uri)) {
			return selectionArgs;
		}
		// The id takes slot 0 to match the leading _id=?, so entries/7 with args {"x"} gives {"7",
		// "x"}.
		String[] args = new String[(selectionArgs == null) ? 1 : selectionArgs.length + 1];
		args[0] = uri.getLastPathSegment();
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return args;
	}

	@Override
	public String getType(Uri uri) {
		// For example, entries/7 yields vnd.android.cursor.item/vnd. followed by the entry table's
		// name; table throws for an unknown URI.
		return (isItem(uri) ? "vnd.android.cursor.item/vnd." : "vnd.android.cursor.dir/vnd.") + table(uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = dbHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Lets a loader or observer of this URI requery when a matching notifyChange is sent.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		long id = dbHelper.getWritableDatabase().insert(table, null, values);
		// -1 is SQLiteDatabase.insert's failure result; in that case nothing is notified and the
		// caller gets null.
		if (id == -1) {
			return null;
		}
		// The base is chosen by table name, so an insert through entrieslist still returns an
		// entries/# URI.
		Uri base = table.equals(RssFeedDbHelper.tableChannel) ? ChannelsContract.channelsUri : EntriesContract.entriesUri;
		getContext().getContentResolver().notifyChange(base, null);
		return ContentUris.withAppendedId(base, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
		// The change notice is sent even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only single entries have a file; channel URIs and whole-table URIs fail here.
		if (matcher.match(uri) != ENTRY_ID) {
			throw new FileNotFoundException(uri.toString());
		}
		String path = null;
		String link = null;
		// Goes through query, so the id is bound exactly as for any other item request.
		Cursor cursor = query(uri, new String[] { "_data", "thumb", "media_link" }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
				// thumb wins, and media_link is used only when thumb is null or empty.
				link = TextUtils.isEmpty(cursor.getString(1)) ? cursor.getString(2) : cursor.getString(1);
			}
		} finally {
			cursor.close();
		}
		File file = (path != null) ? new File(path) : null;
		// A download happens only when no recorded file exists and a link is known; otherwise any
		// existing file is opened as it is.
		if (((file == null) || !file.exists()) && !TextUtils.isEmpty(link)) {
			// The file is named after the entry id, so a later download for the same entry
			// overwrites it.
			file = new File(getContext().getExternalCacheDir(), "thumb_" + uri.getLastPathSegment());
			try {
				InputStream in = new URL(link).openStream();
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) != -1;) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// The partial file is removed so that the next call finds no file and downloads
				// again.
				file.delete();
				throw new FileNotFoundException(link);
			}
			ContentValues values = new ContentValues();
			values.put("_data", file.getPath());
			// Written straight to the database rather than through update, so no change notice is
			// sent for the new path.
			dbHelper.getWritableDatabase().update(RssFeedDbHelper.tableEntry, values, "_id=?", new String[] { uri.getLastPathSegment() });
		}
		if ((file == null) || !file.exists()) {
			throw new FileNotFoundException(uri.toString());
		}
		// The descriptor is read-only whatever mode the caller asked for.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}
}
