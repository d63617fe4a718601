/*
 * Decides what to do when a stream fails to play. A null or empty StreamInfo reports an access
 * error, and an offline stream reports that it is offline. The first failure of an online stream
 * posts retryTask after 100 ms, resets the playback controller and marks the retry as used. A
 * later failure then reports an access error.
 */
package com.mivorio.dev86290.app271088;

final class StreamErrorCallback implements StreamInfoListener {
    final AudioService service;


    StreamErrorCallback(AudioService service) {
        this.service = service;
    }


    @Override
    public final void onStreamResolved(StreamInfo stream) {
        // StreamInfo.empty() is compared by reference, so only that exact shared instance counts
        // as empty.
        StreamInfo wrappedStream = null == stream ? null : (StreamInfo.empty() == stream ? null : stream);

        if (null == wrappedStream) {
            service.reportError(service.getString(R.string.error_accessing_audio_file));
        }
        else {
            if (!wrappedStream.isOnline()) {
                // ShoutCast stream is offline
                service.reportError(service.getString(R.string.shoutcast_stream_offline));
            }
            else if (!service.streamRetried) {
                // First failure, retry after 0.1 seconds
                service.handler.postDelayed(service.retryTask, 100);

                service.playbackController.reset();

                service.markStreamRetried();
            }
            else {
                service.reportError(service.getString(R.string.error_accessing_audio_file));
            }
        }
    }
}
