/*
 * A character-level state machine that HtmlEntityReader drives to replace HTML character
 * references with their characters. NORMAL waits for '&', and IN_AMP, IN_NAME, IN_NUMBER and
 * IN_HEX collect the reference. Every ending returns FLUSHING or FLUSHING_WITHIN_AMP so the reader
 * empties the output buffer. The two CharRingBuffers are passed in on each call and carry the
 * collected text from one call to the next.
 */
package com.mivorio.dev86290.app271088;

import android.text.Html;

/**
 * States of HtmlEntityReader. While an entity is collected its raw text is kept in the output
 * buffer and its name or number in the input buffer. A complete known entity replaces the raw text
 * with its character; anything else leaves the raw text to be flushed unchanged.
 */
enum EntityState {
    NORMAL {
        @Override
        EntityState next(char c, CharRingBuffer input, CharRingBuffer output) {
            if (c == '&') {
                output.addLast(c);
                return IN_AMP;
            }
            return NORMAL;
        }
    },
    /** After '&', which is the only character in the output buffer. */
    IN_AMP {
        @Override
        EntityState next(char c, CharRingBuffer input, CharRingBuffer output) {
            // The input buffer may still hold the name or digits of an earlier entity, because
            // decoding and ending leave it untouched, so it is emptied first.
            while (input.count > 0) {
                input.removeFirst();
            }
            if (c == '#') {
                output.addLast(c);
                return IN_NUMBER;
            }
            // A letter goes to IN_NAME as the first character of the name; anything else, such as
            // a space, ends the entity and leaves "& " as text.
            return Character.isLetter(c) ? IN_NAME.next(c, input, output) : endEntity(c, output);
        }
    },
    IN_NAME {
        @Override
        EntityState next(char c, CharRingBuffer input, CharRingBuffer output) {
            if (c == ';') {
                // For example, input "amp" gives "&", a single character, which replaces the raw
                // text. A result of any other length keeps "&name;" as text.
                String text = Html.fromHtml("&" + input + ";").toString();
                return (text.length() == 1) ? decoded(text.charAt(0), output) : endEntity(c, output);
            }
            return Character.isLetterOrDigit(c) ? collect(c, IN_NAME, input, output) : endEntity(c, output);
        }
    },
    /** After "&#". */
    IN_NUMBER {
        @Override
        EntityState next(char c, CharRingBuffer input, CharRingBuffer output) {
            // The x counts only right after "&#". It joins the raw text but not the input, so the
            // input holds just the hex digits.
            if ((c == 'x' || c == 'X') && input.count == 0) {
                output.addLast(c);
                return IN_HEX;
            }
            return numberChar(c, 10, IN_NUMBER, input, output);
        }
    },
    /** After "&#x". */
    IN_HEX {
        @Override
        EntityState next(char c, CharRingBuffer input, CharRingBuffer output) {
            return numberChar(c, 16, IN_HEX, input, output);
        }
    },
    FLUSHING,
    /** Flushing all but a final '&', which starts the next entity. */
    FLUSHING_WITHIN_AMP;

    /** The reader calls this only in NORMAL and the collecting states. */
    EntityState next(char c, CharRingBuffer input, CharRingBuffer output) {
        return NORMAL.next(c, input, output);
    }

    boolean isCollecting() {
        return this == IN_AMP || this == IN_NAME || this == IN_NUMBER || this == IN_HEX;
    }

    boolean hasPendingEntity() {
        return isCollecting();
    }

    /**
     * At end of input the raw text of an unfinished entity is already in the output buffer, so it
     * is flushed as it stands.
     */
    static void flushPendingEntity(CharRingBuffer output) {
    }

    private static EntityState collect(char c, EntityState state, CharRingBuffer input, CharRingBuffer output) {
        output.addLast(c);
        input.addLast(c);
        // Longer names and numbers are no entities; the limit keeps the raw text within the output
        // buffer.
        return (input.count < 24) ? state : FLUSHING;
    }

    private static EntityState endEntity(char c, CharRingBuffer output) {
        output.addLast(c);
        // The ending character stays in the raw text; if it is '&', it also starts the next
        // entity, so the reader flushes everything before it.
        return (c == '&') ? FLUSHING_WITHIN_AMP : FLUSHING;
    }

    private static EntityState decoded(int codePoint, CharRingBuffer output) {
        while (output.count > 0) {
            output.removeFirst();
        }
        // A code point above 0xFFFF becomes a surrogate pair of two chars.
        for (char d : Character.toChars(codePoint)) {
            output.addLast(d);
        }
        return FLUSHING;
    }

    private static EntityState numberChar(char c, int radix, EntityState state, CharRingBuffer input, CharRingBuffer output) {
        if (c == ';' && input.count > 0) {
            // A limit of seven digits keeps parseInt within int (at most 9999999 or 0xFFFFFFF). A
            // longer number gives -1, which isValidCodePoint rejects, as it does anything above
            // 0x10FFFF. For example, "&#x41;" gives 65, which is 'A'.
            int codePoint = (input.count <= 7) ? Integer.parseInt(input.toString(), radix) : -1;
            return Character.isValidCodePoint(codePoint) ? decoded(codePoint, output) : endEntity(c, output);
        }
        // A ';' with no digits before it, as in "&#;", lands here and ends the entity as text.
        return (Character.digit(c, radix) >= 0) ? collect(c, state, input, output) : endEntity(c, output);
    }
}
