package com.mivorio.dev86290.app271088;

import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Simple image getter that resolves all images into the drawable defined by the
 * static placeholder variable on the EntryCursorAdapter.
 * 
 */
final class PlaceholderImageGetter implements Html.ImageGetter {
	@Override
	public final Drawable getDrawable(String source) {
		// The source is ignored. Every image shares one drawable instance and renders as empty
		// transparent space.
		return EntryCursorAdapter.placeholderDrawable;
	}
}
