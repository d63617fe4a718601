/*
 * Built through newInstance, which stores the entry's fields in the fragment arguments so they
 * survive the fragment being recreated. onCreateView reads them back every time. The title is
 * parsed as HTML, the date is shown as given, and each header view is hidden when its bit is
 * missing from displayOptions. pageLoadStarted and pageLoadFinished, used by the web view client
 * that receives this fragment, toggle the progress view.
 */
package com.mivorio.dev86290.app271088;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * One entry: title and date above its content in a WebView. Relative links in the content resolve
 * against the entry's link.
 */
public class RSSContentFragment extends Fragment {
	boolean pageLoading;
	/**
	 * This is null until onCreateView runs, which is why both load callbacks check it.
	 */
	private View progressView;

	public static RSSContentFragment newInstance(String title, String link, String content, String date, int displayOptions) {
		RSSContentFragment fragment = new RSSContentFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("link", link);
		args.putString("content", content);
		args.putString("date", date);
		args.putInt("displayOptions", displayOptions);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		int options = args.getInt("displayOptions");
		View view = inflater.inflate(R.layout.rss_content, container, false);
		TextView titleView = (TextView) view.findViewById(R.id.rss_title);
		String title = args.getString("title");
		// A null title becomes empty text instead of being passed to Html.fromHtml.
		titleView.setText((title != null) ? Html.fromHtml(title) : "");
		// With displayOptions 2 (SHOW_DATE only), 2 & 1 is 0, so the title is GONE and takes no
		// space.
		titleView.setVisibility(((options & RSSClassicContentActivity.SHOW_TITLE) != 0) ? View.VISIBLE : View.GONE);
		TextView dateView = (TextView) view.findViewById(R.id.rss_date);
		dateView.setText(args.getString("date"));
		dateView.setVisibility(((options & RSSClassicContentActivity.SHOW_DATE) != 0) ? View.VISIBLE : View.GONE);
		progressView = view.findViewById(R.id.rss_progress);
		WebView webView = (WebView) view.findViewById(R.id.rss_webview);
		webView.setWebViewClient(new RssContentWebViewClient(this));
		// The content is always loaded as UTF-8 HTML, and no history URL is passed.
		webView.loadDataWithBaseURL(args.getString("link"), args.getString("content"), "text/html", "utf-8", null);
		return view;
	}

	void pageLoadStarted() {
		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
		}
	}

	void pageLoadFinished() {
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
	}
}
