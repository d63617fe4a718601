/*
 * Fixed-size character ring buffer whose capacity is a power of two, so positions wrap with a
 * bitwise AND against mask instead of a modulo. head is the index of the first character and count
 * is how many are stored. When the buffer is full, addLast overwrites the oldest character, so
 * endsWith checks the most recent characters added. addFirst on a full buffer overwrites the last
 * character instead. The peek methods return the char 0 when the buffer is empty, while
 * removeFirst throws.
 */
package com.mivorio.dev86290.app271088;

import java.util.NoSuchElementException;

public final class CharRingBuffer {
    /*
        Member Vars
     */
    final char[] buffer;
    int head;
    int count;
    int mask;


    /*
        Constructor
     */
    public CharRingBuffer(int initialCapacity) {
        // Round the capacity up to a power of two, at least 4
        if(initialCapacity < 4) {
            initialCapacity = 4;
        }
        else {
            // Bit smearing rounds up to a power of two. Subtracting 1 first keeps exact powers
            // unchanged. Example: 10 becomes 9 (1001), smears to 15 (1111), then 16; an input of
            // 16 stays 16. Inputs below 4 become 4.
            --initialCapacity;
            initialCapacity |= initialCapacity >>> 1;
            initialCapacity |= initialCapacity >>> 2;
            initialCapacity |= initialCapacity >>> 4;
            initialCapacity |= initialCapacity >>> 8;
            initialCapacity |= initialCapacity >>> 16;
            ++initialCapacity;
        }

        this.buffer = new char[initialCapacity];
        // mask is the capacity minus 1, for example 15 for 16, so index & mask wraps an index into
        // the array.
        this.mask = this.buffer.length - 1;
    }


    /*
        Public API
     */
    public final int remaining() {
        return this.buffer.length - this.count;
    }


    public final void addFirst(char value) {
        // Subtraction binds tighter than &, so this is (head - 1) & mask. When head is 0, -1 & 15
        // gives 15, the last slot, so the buffer grows backwards without a negative index.
        this.buffer[this.head = this.head - 1 & this.mask] = value;
        if(this.count != this.buffer.length) {
            ++this.count;
        }
    }


    public final boolean endsWith(CharSequence value) {
        boolean yes = false;

        if(this.count >= value.length()) {
            // Compares value with the last value.length characters, starting at head + count -
            // length and masking each read. Example: capacity 8, head 6, count 4 holds slots 6, 7,
            // 0, 1; matching "ab" starts at idx 8 and reads slots 0 and 1. An empty value always
            // matches.
            for(int szValue = value.length(), start = this.head, i = 0, idx = start + (this.count - value.length()); i < szValue; ++idx) {
                if(this.buffer[idx & this.mask] != value.charAt(i)) {
                    return yes;
                }

                ++i;
            }

            yes = true;
        }

        return yes;
    }


    public final boolean endsWith(char[] value) {
        boolean yes = false;

        if(this.count >= value.length) {
            // Same check as the CharSequence overload, for a char array.
            for(int szValue = value.length, start = this.head, i = 0, idx = start + (this.count - value.length); i < szValue; ++idx) {
                if(this.buffer[idx & this.mask] != value[i]) {
                    return yes;
                }

                ++i;
            }

            yes = true;
        }

        return yes;
    }


    public final char removeFirst() {
        if(this.count == 0) {
            throw new NoSuchElementException();
        }

        char result = this.buffer[this.head];
        this.head = this.head + 1 & this.mask;
        --this.count;
        return result;
    }


    public final boolean addLast(char value) {
        // Writes at head + count. When full, that slot is head itself, so the oldest character is
        // overwritten and head moves on while count stays at capacity. Always returns true.
        this.buffer[this.head + this.count & this.mask] = value;
        if(this.count == this.buffer.length) {
            this.head = this.head + 1 & this.mask;
        }
        else {
            ++this.count;
        }

        return true;
    }


    public final char peekFirst() {
        // A stored 0 looks the same as an empty buffer here; only count tells them apart.
        return this.count == 0?0:this.buffer[this.head];
    }


    public final char peekLast() {
        return this.count == 0?0:this.buffer[(this.head + (this.count - 1)) & this.mask];
    }


    @Override
    public final String toString() {
        char[] data = new char[this.count];

        if (this.count > 0) {
            // endIndex is the wrapped slot just past the last character.
            int endIndex = (this.head + this.count) & this.mask;

            if (this.head < endIndex) {
                System.arraycopy(this.buffer, this.head, data, 0, this.count);
            } else if (this.head == 0) {
                // A full buffer with head 0 wraps endIndex to 0, but its data is one run starting
                // at index 0.
                System.arraycopy(this.buffer, 0, data, 0, this.count);
            } else if (this.head >= endIndex) {
                // Wrapped case: copy from head to the end of the array, then the rest from the
                // start. Example: capacity 8, head 6, count 4 gives endIndex 2, so slots 6–7 are
                // copied, then slots 0–1.
                int rightLength = this.buffer.length - this.head;

                System.arraycopy(this.buffer, this.head, data, 0, rightLength);
                System.arraycopy(this.buffer, 0, data, rightLength, endIndex);
            }
        }

        return new String(data);
    }
}
