package de.gartavo.allaboutsamsung.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The comments page of the opened article. A URL that comes before the page's view exists is
 * loaded when the view is made.
 */
public class CommentsView extends Fragment {

	private static String commentsUrl;
	private static WebView webView;

	public static void loadCommentsUrl(String url) {
		commentsUrl = url;
		if (webView != null)
			webView.loadUrl(url);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		if (commentsUrl != null)
			webView.loadUrl(commentsUrl);
		return webView;
	}
}
