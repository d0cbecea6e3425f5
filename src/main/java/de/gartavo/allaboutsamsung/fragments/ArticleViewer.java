package de.gartavo.allaboutsamsung.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The article page; LoadArticleTask shows the opened article in its viewer.
 */
public class ArticleViewer extends Fragment {

	public WebView viewer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewer = new WebView(getActivity());
		return viewer;
	}
}
