package de.gartavo.allaboutsamsung.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.cbruegg.tabtech.R;
import de.gartavo.allaboutsamsung.adapters.NewsAdapter;
import de.gartavo.allaboutsamsung.async.LoadArticleTask;
import de.gartavo.allaboutsamsung.async.LoadFeaturedTask;
import de.gartavo.allaboutsamsung.async.LoadNewsListTask;

/**
 * The news page: the featured banner above the list of posts, which loads its next page when it
 * is scrolled to the end.
 */
public class NewsList extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	public static NewsAdapter adapter;
	public static String firstArticle;
	/** The page of posts loaded last, 0 for the newest. */
	public static int articleOffset = 0;
	/** The slug of the chosen category, "" for all articles. */
	public static String category = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_list, container, false);
		ListView list = (ListView) view.findViewById(R.id.newsList);
		list.setOnScrollListener(this);
		list.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		articleOffset = 0;
		new LoadFeaturedTask((SherlockFragmentActivity) getActivity()).execute();
		new LoadNewsListTask(getActivity()).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's holder knows the guid of the post it shows; the ad row has none.
		String guid = ((NewsAdapter.ViewHolder) view.getTag()).guid;
		if (guid != null)
			new LoadArticleTask(getActivity(), true, guid, null, false).execute();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The next page is asked for once the last one that this list shows came in full (the ad
		// row counts on top).
		if (adapter != null && firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > (articleOffset + 1) * LoadNewsListTask.PAGE_SIZE) {
			articleOffset++;
			new LoadNewsListTask(getActivity()).execute();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
