/*
 * Shows YouTube playlist items as list rows with a title and a thumbnail, using a dark or light
 * row layout chosen from the useDarkColors preference, which is read once in the constructor.
 * addList appends to the current list in place, while putList replaces it with a new copy of the
 * given items; both redraw the list. getVideoId returns the video id of the item at a position.
 */
package de.gartavo.allaboutsamsung.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import de.cbruegg.tabtech.R;
import de.gartavo.allaboutsamsung.cache.BitmapFileCacheManager;
import de.gartavo.allaboutsamsung.object.YouTubePlaylistItem;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {
	private List<YouTubePlaylistItem> playlistItems;
	/**
	 * Static and replaced by each constructor call, so all instances inflate with the latest
	 * inflater.
	 */
	private static LayoutInflater inflater = null;
	
	private Drawable stub; 
	private boolean useDarkColors = false;
	
	@Override
	public int getCount() {
		return (playlistItems != null) ? playlistItems.size() : 0;
	}

	public void addList(List<YouTubePlaylistItem> playlistItems) {
		this.playlistItems.addAll(playlistItems);
		notifyDataSetChanged();
	}
	
	/**
	 * Copies the items into a fresh list, so later changes to the caller's list do not reach the
	 * adapter.
	 */
	public void putList(List<YouTubePlaylistItem> playlistItems) {
		this.playlistItems = new ArrayList<YouTubePlaylistItem>();
		this.playlistItems.addAll(playlistItems);
		notifyDataSetChanged();
	}
	
	public VideoAdapter(Context context, List<YouTubePlaylistItem> playlistItems) {
		useDarkColors = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("useDarkColors", false);
		this.playlistItems = playlistItems;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		stub = context.getResources().getDrawable(R.drawable.loading);
	}
	
	/**
	 * Returns the position itself rather than the playlist item.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View vi = convertView;
		ViewHolder holder;
		
		// The layout is picked only when a row is first inflated; recycled rows keep the layout
		// they were built with.
		if (vi == null) {
			holder = new ViewHolder();
			if (useDarkColors)
				vi = inflater.inflate(R.layout.list_item_yt_black, null);
			else vi = inflater.inflate(R.layout.list_item_yt, null);
			holder.text = (TextView) vi.findViewById(R.id.text);
			holder.image = (ImageView) vi.findViewById(R.id.image);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		
		// Binding runs on every call, since a recycled row still shows the title and image of an
		// earlier item.
		holder.text.setText(playlistItems.get(position).getTitle());
		// Thumbnails are cached for three days. The stub shows while loading.
		UrlImageViewHelper.setUrlDrawable(holder.image, playlistItems.get(position).getThumbUrl(), stub, BitmapFileCacheManager.THREE_DAYS);
		
		return vi;
	}
	
	private static class ViewHolder {
		public TextView text;
		public ImageView image;
	}

	public String getVideoId(int position) {
		return playlistItems.get(position).getVideoId();
	}

}
