package com.mivorio.dev86290.app271088;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class RssContentWebViewClient extends WebViewClient {
	final RSSContentFragment fragment;
	
	RssContentWebViewClient(RSSContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		fragment.pageLoading = false;
		fragment.pageLoadFinished();
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		fragment.pageLoading = true;
		fragment.pageLoadStarted();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("tel:")) {
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				fragment.startActivity(intent);
			} catch (Exception e) {
				view.loadUrl(url);
			}
			return true;
		}

		if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("market://")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				fragment.startActivity(intent);
			} catch (Exception e) {
				view.loadUrl(url);
			}
			return true;
		}

		WebView.HitTestResult result = view.getHitTestResult();
		// A missing hit-test result, or one of UNKNOWN_TYPE, counts as not started by the user.
		boolean userIntentionToNavigateAway = result != null && result.getType() != WebView.HitTestResult.UNKNOWN_TYPE;

		if (userIntentionToNavigateAway) {
			try {
				if (!URLUtil.isAssetUrl(url)) {
					// URL doesn't point to an asset, follow it
					try {
						UrlLauncher.openUrl(view.getContext(), url);
					} catch (ActivityNotFoundException e) {
						// Falls back to loading in the WebView when no activity can handle the
						// URL.
						view.loadUrl(url);
					}
				} else {
					view.loadUrl(url);
				}
			} catch (Exception e) {
				view.loadUrl(url);
			}
		} else {
			view.loadUrl(url);
		}
		return true;
	}
}
