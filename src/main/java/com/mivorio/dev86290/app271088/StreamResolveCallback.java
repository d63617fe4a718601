/*
 * Handles the result of a stream lookup. It first ends the lookup, then stores a new, non-empty
 * URL on the current item and sends a change notice. It then calls setTrackDelayed with the item's
 * title and a delay chosen by whether the network is available. With no usable URL it releases the
 * original source's track instead.
 */
package com.mivorio.dev86290.app271088;

final class StreamResolveCallback implements StreamInfoListener {
    final AudioService service;


    StreamResolveCallback(AudioService service) {
        this.service = service;
    }


    @Override
    public final void onStreamResolved(StreamInfo stream) {
        service.finishStreamLookup();
        // A null result, the shared empty instance and an empty URL all count as unresolved.
        String url = null == stream ? null : (StreamInfo.empty() == stream ? null : stream.getStreamUrl());

        if (null != url && !"".equals(url)) {
            // Update the audio item if necessary
            if (null == service.currentItem || !url.equals(service.currentItem.getUrl())) {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.url = url;

                service.currentItem = builder.build();
                service.updateItemInfo(service.createItemInfo());
                service.notifyItemChanged();
            }

            long sendMetaDelay = NetworkUtil.isNetworkAvailable(service)
                    ? AudioService.METADATA_DELAY_CONNECTED
                    : AudioService.METADATA_DELAY_DISCONNECTED;

            service.setTrackDelayed(service.currentItem.getTitle(), sendMetaDelay);
        }
        else {
            // Unable to resolve the stream, try again
            if (null != service.originalSource) {
                service.releaseTrack(service.originalSource.getUri());
            }
        }
    }
}
