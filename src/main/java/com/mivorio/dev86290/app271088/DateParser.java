/*
 * Turns feed date strings into Dates by normalising the text and then trying fixed patterns in
 * turn. It also formats a Date as relative or absolute text for display. Parsing and formatting
 * are independent static helpers.
 */
package com.mivorio.dev86290.app271088;

import android.content.Context;
import android.content.res.Resources;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses feed dates: RFC-822 (RSS pubDate) and ISO 8601 (Atom). Unparseable text gives null.
 */
public final class DateParser {
	/**
	 * Tried in order, RFC-822 forms first and ISO forms after, so the first pattern that consumes
	 * the whole normalised string wins.
	 */
	private static final String[] patterns = {
			"dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm Z", "dd MMM yyyy HH:mm:ss", "dd MMM yyyy",
			"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	public static Date parse(String text) {
		if (text == null) {
			return null;
		}
		// The weekday is dropped, fractions of seconds too, and ISO zones "Z" and "+01:00" become
		// "+0000" and "+0100".
		String s = text.trim().replaceFirst("^[A-Za-z]+,\\s*", "").replaceFirst("(:\\d\\d)\\.\\d+", "$1")
				.replaceFirst("(\\d)Z$", "$1+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		// For example, text ending "12:30:45.250+01:00" is normalised to "12:30:45+0100", which
		// the ISO patterns ending in Z can read.
		for (String pattern : patterns) {
			// A new SimpleDateFormat is built for each attempt because the class is not
			// thread-safe and this method is static.
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(s, position);
			// Requiring the whole string to be consumed keeps a short pattern such as "dd MMM
			// yyyy" from accepting text that has a time after it and silently dropping that time.
			if (date != null && position.getIndex() == s.length()) {
				return date;
			}
		}
		return null;
	}

	/**
	 * Same result as parse.
	 */
	public static Date parseDate(String text) {
		return parse(text);
	}

	/**
	 * Relative text for dates up to three days before now, as in the entry list, otherwise the
	 * full date and time.
	 */
	public static String formatDate(Context context, Date date, Date now) {
		final Resources res = context.getResources();
		// A date later than now gives a negative elapsed time, which skips every relative branch
		// and falls through to the full date.
		final long elapsed = now.getTime() - date.getTime();
		final String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
		if (elapsed >= 0 && elapsed < 60000L) {
			// The whole-unit count serves as both the plural selector and the shown number; for
			// example, 45500 ms gives 45 seconds.
			return res.getQuantityString(R.plurals.seconds_ago, (int) (elapsed / 1000L), Long.valueOf(elapsed / 1000L));
		} else if (elapsed >= 0 && elapsed < 3600000L) {
			// For example, 90000 ms is under an hour and gives 1 minute; the leftover seconds are
			// dropped.
			return res.getQuantityString(R.plurals.minutes_ago, (int) (elapsed / 60000L), Long.valueOf(elapsed / 60000L));
		} else if (elapsed >= 0 && elapsed < 86400000L) {
			return res.getQuantityString(R.plurals.hours_ago, (int) (elapsed / 3600000L), Long.valueOf(elapsed / 3600000L));
		} else if (elapsed >= 0 && elapsed < 259200000L) {
			// Applies from one day up to three days (259200000 ms); for example, 2.5 days shows 2
			// days followed by the time.
			return res.getQuantityString(R.plurals.days_ago, (int) (elapsed / 86400000L), Long.valueOf(elapsed / 86400000L)) + " - " + time;
		}
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " - " + time;
	}
}
