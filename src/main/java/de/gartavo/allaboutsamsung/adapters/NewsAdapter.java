/*
 * Feeds a ListView with article rows built from a list of ListArticle, and adds one ad row at list
 * position 2 once there are more than two articles. getCount adds that extra row, and getView and
 * getItemViewType both shift positions above 2 back by one to find the article. getItemViewType
 * picks one of four row kinds: hidden (an article in a hidden category), ad, big image and normal.
 * getView inflates and binds each row by that kind. Display options are read from shared
 * preferences in the constructor into static fields, so every instance follows the settings of the
 * one built last.
 */
package de.gartavo.allaboutsamsung.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import de.cbruegg.tabtech.R;
import de.gartavo.allaboutsamsung.async.Callbacks;
import de.gartavo.allaboutsamsung.async.LoadAd;
import de.gartavo.allaboutsamsung.cache.BitmapFileCacheManager;
import de.gartavo.allaboutsamsung.object.ListArticle;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {

	private List<ListArticle> data;
	/**
	 * Static and overwritten by each constructor call, so getView inflates with whichever inflater
	 * was set last.
	 */
	private static LayoutInflater sInflater = null;
	static private final int titleFieldId = R.id.news_entry_title;
	static private final int dateFieldId = R.id.date;
	static private final int imageFieldId = R.id.articleThumb;
	static private final int adMobViewFieldId = R.id.bannerAd;
	private Context context;

	/**
	 * Static like the size flags below; the constructor overwrites it from preferences, and
	 * showBig reads it.
	 */
	static private boolean loadImages = true;

	private int layout;
	private int layoutBig;
	private Drawable stub;

	/**
	 * After the constructor exactly one of these five is true when showBigPictures holds a known
	 * value; with an unknown value all are false and showBig falls back to the most-recent rule.
	 */
	private static boolean none = false;
	private static boolean breaking = false;
	private static boolean mostrecent = false;
	private static boolean both = true;
	private static boolean all = false;
	private static boolean useDark = false;

	private List<String> hiddenSlugs;

	/**
	 * Returns the guids of the first count articles by list index, ignoring the ad row, and clamps
	 * count to the list size: asking for 10 with 4 articles gives an array of 4.
	 */
	public String[] getGuids(int count) {
		if (count > data.size())
			count = data.size();
		String[] guids = new String[count];

		for (int i = 0; i < count; i++)
			guids[i] = this.getGuid(i);

		return guids;
	}

	public NewsAdapter(Context context, List<ListArticle> articles,
			int layoutNormal, int layoutBig) {
		this.context = context;
		layout = layoutNormal;
		this.layoutBig = layoutBig;
		sInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = articles;

		SharedPreferences pfMan = PreferenceManager
				.getDefaultSharedPreferences(context);
		loadImages = pfMan.getBoolean("loadImages", true);

		// The loading stub is only fetched when images are loaded; otherwise it stays null and
		// getView never passes it on.
		if (loadImages) {
			stub = context.getResources().getDrawable(R.drawable.loading);
		}

		String shouldbig = pfMan.getString("showBigPictures", "mostrecent");

		useDark = pfMan.getBoolean("useDarkColors", false);

		none = (shouldbig.equals("none"));
		breaking = (shouldbig.equals("breaking"));
		mostrecent = (shouldbig.equals("mostrecent"));
		both = (shouldbig.equals("both"));
		all = (shouldbig.equals("all"));

		// Get all the hidden slugs that need to be used
		hiddenSlugs = new ArrayList<String>();
		// The preference holds the hidden slugs as one comma-separated string, so "a,b" becomes
		// the entries a and b.
		String[] slugs = pfMan.getString("hiddenslugs", "").split(",");
		for (String s : slugs) {
			s = s.replace(",", "");
			hiddenSlugs.add(s);
		}

	}

	/**
	 * Adds a new list of items to the dataset
	 * 
	 * @param items
	 *            A list of new items
	 */
	public void addItems(List<ListArticle> items) {
		data.addAll(items);
		this.notifyDataSetChanged();
	}

	public String getGuid(int pos) {
		return data.get(pos).guid;
	}

	public String getTitle(int pos) {
		return data.get(pos).title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions above 2 come after the ad row and map to the article one index lower: list
		// position 3 shows article 2 and position 5 shows article 4. Position 2 still reads
		// article 2 even when it is the ad row.
		int pos = position;
		if (pos > 2)
			pos--;

		boolean isBig;
		boolean isAd;
		ListArticle entry = data.get(pos);
		// Final so the ad callback below can reach the holder's AdView.
		final ViewHolder holder;

		int type = getItemViewType(position);
		if (type == 1)
			isBig = true;
		else
			isBig = false;

		if (type == 3)
			isAd = true;
		else
			isAd = false;

		// Only fresh rows are inflated here; a recycled convertView already matches this type
		// because the list recycles per view type, as declared by getViewTypeCount.
		if (convertView == null) {
			// Inflate correct content based on type.

			switch (type) {
			case 0:
				convertView = sInflater.inflate(layout, null);
				break;
			case 1:
				convertView = sInflater.inflate(layoutBig, null);
				break;
			case 2:
				convertView = sInflater.inflate(R.layout.list_item_hidden, null);
				break;
			case 3:
				convertView = sInflater.inflate(R.layout.item_ad, null);
				break;
			}

			if (!isAd) {
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(imageFieldId);
				holder.title = (TextView) convertView
						.findViewById(titleFieldId);
				// With dark colors on, the title gets a semi-transparent black background.
				if (useDark)
					holder.title.setBackgroundColor(0xAA000000);
				holder.date = (TextView) convertView.findViewById(dateFieldId);
				holder.guid = getGuid(pos);
			} else {
				holder = new ViewHolder();
				holder.adMobView = (AdView) convertView
						.findViewById(adMobViewFieldId);

				// A cached negative answer from LoadAd destroys the banner at once; otherwise the
				// answer arrives through the callback, which destroys the banner only when it is
				// false.
				if (LoadAd.hasCachedResult && !LoadAd.cachedResultShouldShowAds) {
					// We already determined that we do not want to show ads.
					holder.adMobView.destroy();
				} else {
					Log.d("AD", "Checking if we should show ads.");
					LoadAd.shouldShowAds(context, new Callbacks.StateListener() {
						@Override
						public void onResult(boolean state) {
							Log.d("AD", "Should load ad: " + state);
							if (!state)
								holder.adMobView.destroy();
						}
					});
				}
			}

			// Storing the holder as the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (isAd) {
			// Nothing to update for ad rows.
		} else {
			// Get the title and date values from the article object
			String title = entry.title;
			String date = entry.date;

			// Set the text fields to a new value;
			holder.title.setText(title);
			holder.date.setText(date);
			// Refreshed on every bind because a recycled row may still hold the guid of an earlier
			// article.
			holder.guid = getGuid(pos); // Set the guid for easy retrieval from
										// click events.

			if (loadImages) {
				// Reset on each bind because a recycled big row may keep CENTER_CROP from an
				// earlier image load.
				holder.image
						.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				String url;
				// Big rows use the large picture and others the thumbnail; the value "nothumb"
				// means there is no image, and the error drawable is shown instead.
				if (!isBig)
					url = entry.thumbUrl;
				else
					url = entry.bigUrl;
				final boolean big = isBig;

				Log.d("Thumbnail", "ImageUrl is " + url);

				if (!url.equals("nothumb")) {
					UrlImageViewHelper.setUrlDrawable(holder.image, url, stub,
							BitmapFileCacheManager.THREE_DAYS, new UrlImageViewCallback() {
						@Override
						public void onLoaded(ImageView imageView,
								Bitmap loadedBitmap, String url,
								boolean loadedFromCache) {
							// Big images are cropped to fill the view only once loading finishes,
							// so the stub is shown centred inside until then.
							if (big)
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}
					});
				} else {
					holder.image.setImageResource(R.drawable.error);
				}
			} else {
				ViewGroup.LayoutParams lParams = holder.image
						.getLayoutParams();
				lParams.width = 0; // 0 here would obviously make the image
									// vanish.
				holder.image.setLayoutParams(lParams);
			}
		}

		return convertView;
	}

	/**
	 * With 5 articles the list has 6 rows; with 2 or fewer articles no ad row is added.
	 */
	@Override
	public int getCount() {
		// The ad row at position 2 comes on top of the articles.
		return (data != null) ? (data.size() > 2 ? data.size() + 1 : data.size()) : 0;
	}

	@Override
	public Object getItem(int i) {
		// Returns the row id boxed as a Long, not the article.
		return getItemId(i);
	}

	@Override
	public long getItemId(int pos) {
		Log.d("ITEM2", "Got item " + pos);
		// Every position above 0 is lowered by one, so positions 0 and 1 both give 0 and position
		// 4 gives 3.
		if (pos > 0)
			pos--;

		Log.d("ITEM2", "Changed to pos " + pos);
		return pos;
	}

	/**
	 * Decides whether an article gets the big image layout. The checks run in the order all, both,
	 * none, breaking, mostrecent, and every branch except none also needs loadImages. An article
	 * counts as breaking when its tags contain "top". For example, with the setting "both", images
	 * on and a later article tagged top, the result is true.
	 */
	private static boolean showBig(ListArticle entry) {
		boolean actBig;

		boolean isBreaking = (entry.tags != null && entry.tags.contains("top"));

		if (all)
			actBig = loadImages;
		else if (both)
			actBig = loadImages && (entry.isFirstArticle || isBreaking);
		else if (none)
			actBig = false;
		else if (breaking)
			actBig = loadImages && isBreaking;
		else if (mostrecent)
			actBig = loadImages && entry.isFirstArticle;
		else
			actBig = loadImages && entry.isFirstArticle;

		return actBig;
	}

	@Override
	public int getItemViewType(int position) {
		// Hidden categories take priority, so a hidden article at position 2 becomes type 2 rather
		// than the ad.
		// The row shows the article that getView binds: after the ad row, the preceding one.
		ListArticle entry = data.get(position > 2 ? position - 1 : position);
		// An article is hidden when any one of its comma-separated categories matches a hidden
		// slug; with no hidden slugs the split is skipped.
		if (!hiddenSlugs.isEmpty()) {

			String[] cats = entry.categories.split(",");
			List<String> artCats = new ArrayList<String>();
			for (String s : cats)
				artCats.add(s.replace(",", ""));

			for (int i = 0; i < artCats.size(); i++)
				if (hiddenSlugs.contains(artCats.get(i)))
					return 2;
		}

		if (position == 2)
			return 3;
		else {
			if (showBig(entry))
				return 1;
			else
				return 0;
		}

	}

	@Override
	public int getViewTypeCount() {
		// Four types match the values 0 to 3 from getItemViewType: normal, big, hidden and ad.
		return 4;
	}

	/**
	 * One holder per row view, kept in its tag; ad rows fill only adMobView, and article rows fill
	 * the other fields.
	 */
	public static class ViewHolder {
		public TextView title;
		public ImageView image;
		public TextView date;
		public AdView adMobView;

		public String guid;
	}
}
