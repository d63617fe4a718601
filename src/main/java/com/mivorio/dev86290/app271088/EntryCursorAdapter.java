/*
 * Fills list rows from an entries cursor with a title, summary, date text and an optional
 * thumbnail. newView inflates a row and stores an EntryViewHolder as its tag, and bindView then
 * fills that holder and records the row's entry id. Thumbnails come from a static soft-reference
 * cache keyed by entry URI; on a miss, a ThumbnailLoadTask is started and tagged on the ImageView.
 * When the data changes, onContentChanged keeps the entry at the top of the list in place. Column
 * indices are resolved once in the constructor, so every cursor given to the adapter must have the
 * same columns.
 */
package com.mivorio.dev86290.app271088;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class EntryCursorAdapter extends CursorAdapter {

	/**
	 * Used for resources when building date text, and by ThumbnailLoadTask to open content
	 * streams.
	 */
	protected Context context;
	protected final LayoutInflater inflater;

	/**
	 * Returned for every image in a title rendered through imageGetter, so inline images take no
	 * visible space.
	 */
	protected static ColorDrawable placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);
	/**
	 * Shared by all adapters and their tasks. Keys are entry URI strings such as entriesUri plus
	 * "/42". Soft references let the collector reclaim bitmaps; loadThumbnail drops keys whose
	 * bitmap is gone.
	 */
	protected static final ConcurrentHashMap<String, SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(15);
	static Html.ImageGetter imageGetter = new PlaceholderImageGetter();

	protected int layoutId;
	/**
	 * Column indices into the cursor, looked up once by name in the constructor.
	 */
	protected int idColumn;
	protected int titleColumn;
	protected int summaryColumn;
	protected int linkColumn;
	protected int contentColumn;
	protected int pubDateColumn;
	protected int thumbColumn;
	protected int mediaLinkColumn;

	// Support for media:content
	protected boolean useMediaLink = false;

	// XML onView Id's
	protected int titleViewId;
	protected int descriptionViewId;
	protected int dateViewId;
	/**
	 * Only the five-argument constructor sets this and thumbnailViewId; otherwise rows get no
	 * thumbnail.
	 */
	protected boolean hasThumbnailView = false;
	protected int thumbnailViewId;

	/**
	 * Zero keeps the layout's own size; both must be nonzero before newView overrides it.
	 */
	protected int thumbWidth = 0;
	protected int thumbHeight = 0;

	/**
	 * May be null, in which case onContentChanged does no scroll restoring.
	 */
	protected ListView listView;
	protected int gravity = Gravity.CENTER;
	/**
	 * When true, one header row precedes the entries in the list; both constructors set it false.
	 */
	protected boolean hasHeaderOffset;

	/**
	 * The cursor must not be null and must contain every named column, or getColumnIndexOrThrow
	 * throws IllegalArgumentException.
	 */
	public EntryCursorAdapter(Context context, Cursor c, ListView listView, int layoutId) {
		// autoRequery is true, so a change to the data calls onContentChanged.
		super(context, c, true);
		this.context = context;
		inflater = LayoutInflater.from(context);

		// Cache the content provide column IDs
		this.layoutId = layoutId;
		idColumn = c.getColumnIndexOrThrow(EntriesContract._ID);
		titleColumn = c.getColumnIndexOrThrow("title");
		summaryColumn = c.getColumnIndexOrThrow("summary");
		linkColumn = c.getColumnIndexOrThrow("link");
		contentColumn = c.getColumnIndexOrThrow("content");
		pubDateColumn = c.getColumnIndexOrThrow("pubdate");
		thumbColumn = c.getColumnIndexOrThrow("thumb");
		mediaLinkColumn = c.getColumnIndexOrThrow("media_link");
		titleViewId = R.id.entry_title;
		descriptionViewId = R.id.entry_description;
		dateViewId = R.id.entry_date;

		this.listView = listView;
		hasHeaderOffset = false;
	}

	/**
	 * The value of withThumbnail is not read; picking this overload is what turns the thumbnail
	 * view on.
	 */
	public EntryCursorAdapter(Context context, Cursor c, ListView listView, int layoutId, byte withThumbnail) {
		super(context, c, true);
		this.context = context;
		inflater = LayoutInflater.from(context);

		// Cache the content provide column IDs
		this.layoutId = layoutId;
		idColumn = c.getColumnIndexOrThrow(EntriesContract._ID);
		titleColumn = c.getColumnIndexOrThrow("title");
		summaryColumn = c.getColumnIndexOrThrow("summary");
		linkColumn = c.getColumnIndexOrThrow("link");
		contentColumn = c.getColumnIndexOrThrow("content");
		pubDateColumn = c.getColumnIndexOrThrow("pubdate");
		thumbColumn = c.getColumnIndexOrThrow("thumb");
		mediaLinkColumn = c.getColumnIndexOrThrow("media_link");
		titleViewId = R.id.entry_title;
		descriptionViewId = R.id.entry_description;
		dateViewId = R.id.entry_date;

		thumbnailViewId = R.id.thumbnail;
		hasThumbnailView = true;

		this.listView = listView;
		hasHeaderOffset = false;
	}

	/**
	 * Only views inflated after this call get the size, because newView applies it.
	 */
	public final void setThumbnailSize(int width, int height) {
		thumbWidth = width;
		thumbHeight = height;
	}

	/**
	 * Any exception inside the try block is swallowed, and the view keeps whatever it showed at
	 * that point.
	 */
	protected void loadThumbnail(ImageView imageView, Cursor c) {
		if ((imageView == null) || (c == null)) {
			return;
		}

		// Stop any loading.
		imageView.setTag(null);

		try {
			final int id = c.getInt(idColumn);

			// The entry URI serves both as the cache key and as the source the task decodes from;
			// the link columns below only decide whether a load is attempted.
			final Uri thumbUri = ContentUris.withAppendedId(EntriesContract.entriesUri, id);
			if (thumbUri != null) {
				// Try getting a cached thumb
				Bitmap thumb = null;
				final String thumbString = thumbUri.toString();
				final SoftReference<Bitmap> cachedRef = bitmapCache.get(thumbString);
				if (cachedRef != null) {
					thumb = cachedRef.get();
					if (thumb == null) {
						// The bitmap was collected, so the stale key is removed and the thumbnail
						// is loaded again.
						bitmapCache.remove(thumbString);
					}
				}

				// If there is a cached value, use it, otherwise starting
				// loading the thumb.
				if (thumb != null) {
					imageView.setImageBitmap(thumb);
					imageView.setTag(null);
				} else {
					// Use media link for ImageView if available
					String link = null;
					// The media link is preferred, falling back to the thumb column when the media
					// link is null or empty.
					if (useMediaLink) {
						link = c.getString(mediaLinkColumn);
						if ((link == null) || link.equals("")) {
							link = c.getString(thumbColumn);
						}
					} else {
						link = c.getString(thumbColumn);
					}

					if ((link != null) && !link.equals("")) {
						// Clear the image, and start the task to load the
						// real image.
						imageView.setImageBitmap(null);
						final ThumbnailLoadTask bitmapWorkerTask = new ThumbnailLoadTask(this, imageView);
						// The tag is set before execute so the task's identity check in
						// onPostExecute matches this view.
						imageView.setTag(bitmapWorkerTask);
						bitmapWorkerTask.execute(thumbUri);
					} else {
						// Entries with no link show the default feed image, and no task is
						// started.
						imageView.setImageResource(R.drawable.rss_feed_default);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Views without an EntryViewHolder tag are left untouched, and the holder's entryId is what
	 * onContentChanged later reads to find the top entry.
	 */
	@Override
	public void bindView(View view, Context context, Cursor c) {
		if ((view == null) || (c == null)) {
			return;
		}

		final EntryViewHolder viewHolder = (EntryViewHolder) view.getTag();
		if (viewHolder == null) {
			return;
		}

		// Cache the id of the entry
		viewHolder.entryId = c.getInt(idColumn);

		// Set the thumbnail image.
		if (hasThumbnailView && (viewHolder.thumbnailView != null)) {
			loadThumbnail(viewHolder.thumbnailView, c);
		}

		// Set the title
		if (viewHolder.titleView != null) {
			final String title = c.getString(titleColumn);
			if (title != null) {
				// Titles are parsed as HTML; each image in them becomes the transparent
				// placeholder.
				viewHolder.titleView.setText(Html.fromHtml(title, imageGetter, null));
			} else {
				viewHolder.titleView.setText("");
			}
		}

		// Set the description
		if (viewHolder.descriptionView != null) {
			final String summary = c.getString(summaryColumn);
			if ((summary != null)) {
				final String title = c.getString(titleColumn);
				// The summary is hidden when it is empty or repeats the title word for word.
				if (summary.equals(title) || summary.equals("")) {
					// Hide the description view if the description text is the
					// same as the title.
					viewHolder.descriptionView.setVisibility(View.GONE);
				} else {
					// Trim any opening white space such as carriage returns
					final String newSummary = summary.replaceAll("^\\s+", "");
					viewHolder.descriptionView.setText(newSummary);

					// Make sure description view is visible
					if (viewHolder.descriptionView.getVisibility() != View.VISIBLE) {
						viewHolder.descriptionView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				viewHolder.descriptionView.setVisibility(View.GONE);
			}
		}

		// Set the date string
		if (viewHolder.dateView != null) {
			final String pubDate = c.getString(pubDateColumn);
			if ((pubDate != null) && !pubDate.equals("")) {
				// A null parse result leaves the date view blank.
				final Date thenDate = DateParser.parseDate(pubDate);
				final Date currentDate = new Date();
				if (thenDate != null) {
					// Relative text for entries up to three days old,
					// otherwise the full date and time.
					String dateText = null;
					if (this.context != null) {
						// A negative value (a date in the future) skips the relative branches and
						// falls through to the full date.
						final long elapsed = currentDate.getTime() - thenDate.getTime();
						if (elapsed >= 0) {
							// The limits are 1 minute, 1 hour, 1 day and 3 days in milliseconds.
							// For example, 5,400,000 ms (90 minutes) fails the first two tests and
							// gives hours = 1 for the hours_ago plural.
							if (elapsed < 60000L) {
								final long seconds = elapsed / 1000L;
								dateText = this.context.getResources().getQuantityString(R.plurals.seconds_ago, (int) seconds, Long.valueOf(seconds));
							} else if (elapsed < 3600000L) {
								final long minutes = elapsed / 60000L;
								dateText = this.context.getResources().getQuantityString(R.plurals.minutes_ago, (int) minutes, Long.valueOf(minutes));
							} else if (elapsed < 86400000L) {
								final long hours = elapsed / 3600000L;
								dateText = this.context.getResources().getQuantityString(R.plurals.hours_ago, (int) hours, Long.valueOf(hours));
							} else if (elapsed < 259200000L) {
								final long days = elapsed / 86400000L;
								// For example, 216,000,000 ms (2.5 days) gives days = 2, and the
								// short time of day is appended.
								dateText = this.context.getResources().getQuantityString(R.plurals.days_ago, (int) days, Long.valueOf(days)) + " - "
										+ DateFormat.getTimeInstance(DateFormat.SHORT).format(thenDate);
							}
						}
					}
					// Used for entries three or more days old, for future dates, or when context
					// is null.
					if (dateText == null) {
						dateText = DateFormat.getDateInstance(DateFormat.MEDIUM).format(thenDate) + " - "
								+ DateFormat.getTimeInstance(DateFormat.SHORT).format(thenDate);
					}
					viewHolder.dateView.setText(dateText);
				} else {
					viewHolder.dateView.setText("");
				}
			} else {
				viewHolder.dateView.setText("");
			}
		}
	}

	/**
	 * Looks up the row's child views once and keeps them in a holder tag, so bindView does no view
	 * searches.
	 */
	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		final View newView = inflater.inflate(layoutId, parent, false);

		if (newView != null) {
			final EntryViewHolder viewHolder = new EntryViewHolder();

			// Get the titleView
			viewHolder.titleView = (TextView) newView.findViewById(titleViewId);

			// Get the descriptionView
			viewHolder.descriptionView = (TextView) newView.findViewById(descriptionViewId);

			// Get the dateView
			viewHolder.dateView = (TextView) newView.findViewById(dateViewId);

			// Get the thumbnailView
			if (hasThumbnailView) {
				viewHolder.thumbnailView = (ImageView) newView.findViewById(thumbnailViewId);
			} else {
				viewHolder.thumbnailView = null;
			}

			// If the thumbnail is in the layout, check for size parameters
			if ((thumbWidth != 0) && (thumbHeight != 0) && (viewHolder.thumbnailView != null)) {
				viewHolder.thumbnailView.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER));

				// Check for clickable selector
				final ImageView thumbSelector = (ImageView) newView.findViewById(R.id.thumbnail_selector);
				if (thumbSelector != null) {
					thumbSelector.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER));
				}
			}

			// Set the view holder as a tag in the view.
			newView.setTag(viewHolder);
		}

		return newView;
	}

	/**
	 * Records the id of the entry at the top of the list, lets the superclass requery, then scans
	 * the new cursor for that id and scrolls so it keeps the same pixel offset from the top.
	 */
	@Override
	protected void onContentChanged() {
		// -1 means no entry was captured, so an entry whose id is -1 is never restored.
		int entryIdToSelect = -1;
		int selectedPosition = 0;
		if (listView != null) {
			selectedPosition = listView.getFirstVisiblePosition();

			// Correct header offset
			if (hasHeaderOffset) {
				selectedPosition--;
			}

			// When the header row is on top, the position is -1 and no entry is locked.
			if (selectedPosition >= 0) {
				// Lock onto the top view entry
				final View view = listView.getChildAt(0);
				if (view != null) {
					final EntryViewHolder viewHolder = (EntryViewHolder) view.getTag();
					if (viewHolder != null) {
						entryIdToSelect = viewHolder.entryId;
					}
				}
			}
		}

		// Regain focus of the new cursor.
		super.onContentChanged();

		// Attempt to select the entry selected
		if (entryIdToSelect != -1) {
			if (listView != null) {
				final Cursor c = getCursor();
				if ((c != null) && !c.isClosed()) {
					// A linear scan, which leaves the cursor on the matching row or past the end.
					if (c.moveToFirst()) {
						int position = 0;
						do {
							if (c.getInt(idColumn) == entryIdToSelect) {
								// If the entry still has the same index, the list already shows it
								// in place.
								if (position != selectedPosition) {

									// Turns the cursor index into a list position. For example,
									// with a header, first visible 11 gives selectedPosition 10;
									// if the entry is now at index 13, the result is 13 - 10 + 11
									// = 14.
									final int newSelectedPosition = position - selectedPosition + listView.getFirstVisiblePosition();
									final View topView = listView.getChildAt(0);
									// Keeps the pixel offset of the top row, so the list does not
									// visibly jump.
									final int top = (topView != null) ? topView.getTop() : 0;
									listView.setSelectionFromTop(newSelectedPosition, top);
								}
								break;
							}

							position++;
						} while (c.moveToNext());
					}
				}
			}
		}
	}
}
