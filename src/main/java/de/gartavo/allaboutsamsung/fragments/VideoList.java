package de.gartavo.allaboutsamsung.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import de.gartavo.allaboutsamsung.adapters.VideoAdapter;
import de.gartavo.allaboutsamsung.object.YouTubePlaylistItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * The videos page: the channel's playlist from the video site's feed. A tap opens the video.
 */
public class VideoList extends ListFragment {

	static final String FEED_URL = "http://www.youtube.com/feeds/videos.xml?playlist_id=PLblogvideos";

	private VideoAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new AsyncTask<Void, Void, List<YouTubePlaylistItem>>() {
			@Override
			protected List<YouTubePlaylistItem> doInBackground(Void... params) {
				List<YouTubePlaylistItem> items = new ArrayList<YouTubePlaylistItem>();
				try {
					for (Element entry : Jsoup.connect(FEED_URL).parser(Parser.xmlParser()).get().select("entry"))
						items.add(new YouTubePlaylistItem(entry.select("title").text(),
								entry.select("media|thumbnail").attr("url"), entry.select("yt|videoId").text()));
				} catch (IOException e) {
					e.printStackTrace();
				}
				return items;
			}

			@Override
			protected void onPostExecute(List<YouTubePlaylistItem> items) {
				adapter = new VideoAdapter(getActivity(), items);
				setListAdapter(adapter);
			}
		}.execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v="
				+ adapter.getVideoId(position))));
	}
}
