package com.mivorio.dev86290.app271088;

final class StreamRetryCallback implements MetadataListener {
    final AudioService service;


    StreamRetryCallback(AudioService service) {
        this.service = service;
    }


    @Override
    public final void onMetadata(String streamTitle, String streamName) {
        // Both resolved delays are floored at 10000 ms. A constant below that leaves delay at
        // 10000.
        long delay = 10000;
        boolean networkAvailable = NetworkUtil.isNetworkAvailable(service);

        if (networkAvailable) {
            if (AudioService.RESOLVED_DELAY_CONNECTED >= 10000) {
                delay = AudioService.RESOLVED_DELAY_CONNECTED;
            }
        }
        else {
            if (AudioService.RESOLVED_DELAY_DISCONNECTED >= delay) {
                delay = AudioService.RESOLVED_DELAY_DISCONNECTED;
            }
        }

        // Is this a valid title?
        if (null != streamTitle && !"".equals(streamTitle) && !"unspecified".equalsIgnoreCase(streamTitle)) {
            // We've got a stream title so update and continue on
            // Update the audio item if necessary
            if (null == service.currentItem || !streamTitle.equals(service.currentItem.getTitle())) {
                // streamTitle counts only when it is non-null, non-empty and not "unspecified" in
                // any case. It is stored as the item's title, and the item is rebuilt only when
                // that changes.
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.title = streamTitle;

                service.currentItem = builder.build();
                service.updateItemInfo(service.createItemInfo());
                service.notifyItemChanged();
            }

            service.continueStream();
        }
        else {
            // Even on this failure path, a usable stream name replaces the title. The retry count
            // still increases below.
            if (null != streamName && !"".equals(streamName) && !"unspecified".equalsIgnoreCase(streamName)) {
                // Update the audio item if necessary
                if (null == service.currentItem || !streamName.equals(service.currentItem.getTitle())) {
                    AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                    builder.title = streamName;

                    service.currentItem = builder.build();
                    service.updateItemInfo(service.createItemInfo());
                    service.notifyItemChanged();
                }
            }


            // We could not get a stream title
            service.streamRetryCount++;

            if (networkAvailable) {
                // The retry delay replaces the resolved delay chosen above.
                delay = AudioService.RETRY_DELAY_CONNECTED;
            }
            else {
                delay = AudioService.RETRY_DELAY_DISCONNECTED;
            }

            // We don't ever want to wait longer than 1 minute
            if (delay > 60000) {
                delay = 60000;
            }
        }


        // Set the stream state
        service.updateStreamState();


        // Determine how many times we'll retry depending on network type
        int maxRetries = networkAvailable ? AudioService.MAX_RETRIES_CONNECTED : AudioService.MAX_RETRIES_DISCONNECTED;

        // Check if we've failed too many times and optionally retry
        if (service.streamRetryCount < maxRetries) {
            // The success path reaches this too, so a delayed release is scheduled on both paths
            // while streamRetryCount is below maxRetries. With maxRetries 3, counts 0 to 2
            // schedule one and 3 stops.
            service.releaseTrackDelayed(service.currentItem.getTitle(), delay);
        }

        // Runs on every path, after any delayed release has been scheduled.
        service.finishStreamMetadata();
    }
}
