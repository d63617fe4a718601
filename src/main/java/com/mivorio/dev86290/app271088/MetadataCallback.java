package com.mivorio.dev86290.app271088;

final class MetadataCallback implements MediaMetadataListener {
    final AudioService service;


    MetadataCallback(AudioService service) {
        this.service = service;
    }


    @Override
    public final void onMetadataReady(MediaMetadata metadata) {
        // Update the audio item with the stream URL, then continue on to start the stream
        if (null != metadata && MediaMetadata.empty() != metadata) {
            // There is no same-URL check here, so every non-empty metadata rebuilds the item and
            // notifies.
            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            builder.url = metadata.getStreamUrl();

            service.currentItem = builder.build();
            service.updateItemInfo(service.createItemInfo());
            service.notifyItemChanged();
        }

        // Runs even when metadata is null or the empty() sentinel.
        service.startStream();
    }
}
