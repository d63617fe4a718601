/*
 * Called on the main thread from StreamInfoTask.onPostExecute, and never once the task has been
 * cancelled.
 */
package com.mivorio.dev86290.app271088;

/**
 * Receives the result of a StreamInfoTask: StreamInfo.empty() when the stream's statistics could
 * not be read.
 */
public interface StreamInfoListener {
    void onStreamResolved(StreamInfo stream);
}
