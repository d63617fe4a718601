/*
 * Wraps the URL in an ACTION_VIEW intent with FLAG_ACTIVITY_NEW_TASK, which lets a non-activity
 * context such as a service or the application start it.
 */
package com.mivorio.dev86290.app271088;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a URL in the app that views it. Throws ActivityNotFoundException when there is none.
 */
final class UrlLauncher {
	static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
