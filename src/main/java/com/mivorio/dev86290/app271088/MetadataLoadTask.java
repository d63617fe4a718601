/*
 * Reads media tags from an asset on a background thread and hands them to a listener on the UI
 * thread. doInBackground extracts the tags from the first descriptor passed to execute.
 * onPostExecute delivers the result unless the task was cancelled, and onCancelled drops the
 * listener reference.
 */
package com.mivorio.dev86290.app271088;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Void, MediaMetadata> implements CancellableTask {

	private MediaMetadataListener listener;
	
	public MetadataLoadTask(MediaMetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected MediaMetadata doInBackground(AssetFileDescriptor... descriptors) {
		return extractMetadata(descriptors);
	}
	
	@Override
	protected void onPostExecute(MediaMetadata result) {
		if (!this.isCancelled()) {
			MediaMetadataListener metaListener = listener;
	    	if (metaListener != null) {
		    	metaListener.onMetadataReady(result);
	    	}
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	private static MediaMetadata extractMetadata(AssetFileDescriptor[] descriptors) {
		// Only the first descriptor is read, and at least one must be passed; a null first
		// descriptor yields MediaMetadata.empty().
		if (descriptors[0] != null) {
			MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
			try {
				AssetFileDescriptor descriptor = descriptors[0];
				metadataRetriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());

				MediaMetadata metadata = new MetadataBuilder()
				.setTitle(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
				.setArtist(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
				.setAlbum(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
				.setYear(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
				.setDuration(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
				.setGenre(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
				.build();
				// The finally block still releases the retriever after this return.
				return metadata;
			} catch (IllegalArgumentException e) {
				// setDataSource throws IllegalArgumentException for a source it cannot open; the
				// trace is printed and the empty result follows.
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			finally {
				try { metadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
			}
		}
		return MediaMetadata.empty();
	}
}
