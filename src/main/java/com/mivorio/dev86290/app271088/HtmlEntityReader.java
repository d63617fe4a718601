/*
 * Filters a character stream through an EntityState machine. The machine collects possible HTML
 * entities in inputBuffer and stages the characters to emit in outputBuffer. read() drains
 * outputBuffer while in a flushing state; otherwise it feeds the next source character to the
 * current state. It loops until a character can be returned directly, and the array read is built
 * on it one character at a time.
 */
package com.mivorio.dev86290.app271088;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public final class HtmlEntityReader extends FilterReader {

    private EntityState state = EntityState.NORMAL;
    private CharRingBuffer inputBuffer = new CharRingBuffer(32);
    private CharRingBuffer outputBuffer = new CharRingBuffer(32);

    public HtmlEntityReader(Reader reader) {
        super(reader);
    }

    @Override
    public final int read() throws IOException {
        int currentChar;
        do {
            if (this.state == EntityState.FLUSHING_WITHIN_AMP) {
                // When the only character left to flush is '&', it is kept and the state becomes
                // IN_AMP instead of returning it as plain text.
                if (this.outputBuffer.count == 1) {
                    if (this.outputBuffer.peekFirst() == '&') {
                        this.state = EntityState.IN_AMP;
                    } else {
                        return this.outputBuffer.removeFirst();
                    }
                } else if (this.outputBuffer.count > 0) {
                    return this.outputBuffer.removeFirst();
                } else {
                    this.state = EntityState.NORMAL;
                }
            } else if (this.state == EntityState.FLUSHING) {
                if (this.outputBuffer.count > 0) {
                    return this.outputBuffer.removeFirst();
                }
                this.state = EntityState.NORMAL;
            }
            currentChar = this.in.read();
            EntityState newState;
            if (currentChar != -1) {
                newState = this.state.next((char) currentChar, this.inputBuffer, this.outputBuffer);
            } else {
                // At end of input, a partly collected entity is written to outputBuffer so its
                // characters are still returned. Once that buffer is empty, a later call reads -1
                // in NORMAL and returns it.
                if (this.state.hasPendingEntity()) {
                    EntityState.flushPendingEntity(this.outputBuffer);
                    newState = this.outputBuffer.count > 0 ? EntityState.FLUSHING : EntityState.NORMAL;
                } else {
                    newState = this.outputBuffer.count > 0 ? EntityState.FLUSHING : EntityState.NORMAL;
                }
            }
            this.state = newState;
            // keep going while buffered characters wait to be returned or an entity is being collected
        } while (this.state == EntityState.FLUSHING || this.state == EntityState.FLUSHING_WITHIN_AMP || this.state.isCollecting());
        return currentChar;
    }

    @Override
    public final int read(char[] cbuf, int off, int nread) throws IOException {
        int i = off;
        int endPos = off + nread;
        while (i < endPos) {
            int nextChar = read();
            if (nextChar == -1) {
                break;
            }
            cbuf[i] = (char) nextChar;
            i++;
        }
        // Returns -1 only when no character was stored, which also happens when nread is 0.
        return (i - off > 0 ? i - off : -1);
    }
}
