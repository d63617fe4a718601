/*
 * Static helpers that turn numbers into display text: a checked long-to-int narrowing, clock-style
 * durations, a whole-number percentage, and byte counts scaled to the largest binary unit that
 * fits.
 */
package com.mivorio.dev86290.app271088;

import java.util.Locale;

public final class Formats {
    /**
     * Powers of 1024 from largest to smallest, matched by index with UNIT_NAMES; the loops scan in
     * this order, so the first unit that goes into the size at least once wins.
     */
    static final long[] UNIT_SIZES = {1099511627776L, 1073741824L, 1048576L, 1024L, 1L};
    static final String[] UNIT_NAMES = {"TB", "GB", "MB", "KB", "bytes"};

    public static int toInt(long value) {
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE)
            throw new IllegalArgumentException(new StringBuilder().append(value).append(" cannot be cast to int without changing its value.").toString());

        return (int) value;
    }

    public static String formatDuration(int seconds) {
        if (seconds >= 3600)
            return String.format("%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);

        if (seconds > 0) {
            return String.format("%d:%02d", seconds / 60, seconds % 60);
        }

        return "0:00";
    }

    public static String formatPercent(int current, int max) {
        // Example: current 1 and max 3 give 33%; a max of 0 divides in double arithmetic, giving
        // Infinity% or NaN% instead of throwing.
        return String.format("%.0f%%", (double) current / max * 100.0D);
    }

    public static String formatSizePair(long used, long total, String pattern) {
        // Returned unchanged when total is below 1, because no unit then reaches 1.
        String value = "0 of <unknown> bytes";
        double sizeLeft = total;

        for (int index = 0; index < UNIT_SIZES.length; ++index)
            if (sizeLeft / UNIT_SIZES[index] >= 1.0D) {
                sizeLeft = sizeLeft / UNIT_SIZES[index];
                // The unit is chosen from total alone and used is scaled by the same unit, so used
                // 512 of total 2048 gives 0.5 and 2.0 in KB; the pattern takes two doubles and
                // then a string.
                value = String.format(Locale.US, pattern, (double) used / UNIT_SIZES[index], sizeLeft, UNIT_NAMES[index]);
                break;
            }

        return value;
    }

    public static String formatSize(long size, String pattern) {
        String value = "<unknown> bytes";
        double sizeLeft = size;

        for (int index = 0; index < UNIT_SIZES.length; ++index)
            if (sizeLeft / UNIT_SIZES[index] >= 1.0D) {
                sizeLeft = sizeLeft / UNIT_SIZES[index];
                // Example: 1536 with the pattern %.1f %s gives 1.5 KB; Locale.US keeps the decimal
                // separator a dot.
                value = String.format(Locale.US, pattern, sizeLeft, UNIT_NAMES[index]);
                break;
            }

        return value;
    }

    public static String formatDurationMillis(int millis) {
        return formatDuration(millis / 1000);
    }
}
