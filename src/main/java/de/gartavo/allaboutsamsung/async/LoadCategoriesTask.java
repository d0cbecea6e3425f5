/*
 * Fills CategoryActivity's category list from the blog's category index. onPreExecute first shows
 * the categories last saved in the "CategoryJSON" preferences, so the list appears at once.
 * doInBackground downloads fresh JSON, saves it and converts it to ListCategory rows, and
 * onPostExecute shows the fresh rows, or the saved ones when the download produced none.
 * Throughout, CategoryActivity.proCat is stepped from 0 to 100 through CategoryActivity.handler,
 * from both the UI and the background thread.
 */
package de.gartavo.allaboutsamsung.async;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.impl.client.ContentEncodingHttpClient;

import de.cbruegg.tabtech.R;
import de.gartavo.allaboutsamsung.CategoryActivity;
import de.gartavo.allaboutsamsung.adapters.CategoryAdapter;
import de.gartavo.allaboutsamsung.object.ListCategory;
import de.gartavo.allaboutsamsung.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadCategoriesTask extends AsyncTask<Void, Void, Boolean> {
	public static String jsonResponse = null;
	public static String pageID;

	/**
	 * Static rows parsed from the saved JSON; they serve as the fallback in onPostExecute and are
	 * emptied once the fresh list is set up.
	 */
	private static List<ListCategory> cachedData = new ArrayList<ListCategory>();

	boolean chTab = true;
	boolean loadGUID = false;
	boolean loadURL = false;
	Activity act = null;
	String url = null;
	List<ListCategory> data = new ArrayList<ListCategory>();
	CategoryAdapter listAdapter = null;
	private boolean hideConfig = false;
	/**
	 * Never null after construction, because a null argument becomes an empty list.
	 */
	private List<String> hiddenSlugs = null;

	public LoadCategoriesTask(Activity activity, boolean hideConfig,
			List<String> hiddenSlugs) {
		act = activity;
		this.hideConfig = hideConfig;

		if (hiddenSlugs != null)
			this.hiddenSlugs = hiddenSlugs;
		else
			this.hiddenSlugs = new ArrayList<String>();

	}

	/**
	 * Posting through the handler lets the background thread call this. At 100 the bar is filled
	 * and then hidden after 200 ms, and any other value makes it visible again.
	 */
	private void updateProgressBarWithHandler(final ProgressBar progressBar,
			Handler handler, final int percentage) {
		if (percentage == 100) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					progressBar.setProgress(percentage);
				}
			});

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					progressBar.setVisibility(View.INVISIBLE);
				}
			}, 200);
		} else {
			handler.post(new Runnable() {

				@Override
				public void run() {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(percentage);
				}
			});
		}
	}

	@Override
	protected void onPreExecute() {
		updateProgressBarWithHandler(CategoryActivity.proCat,
				CategoryActivity.handler, 0);
		SharedPreferences categorySettings = act.getSharedPreferences(
				"CategoryJSON", 0);
		String strJsonCategories = categorySettings.getString("categories",
				null);

		// Nothing is saved on first use, so the list stays empty until onPostExecute. Parse errors
		// leave the list unset, but the bar still reaches 100 here and rises again as the download
		// reports progress.
		if (strJsonCategories != null) {
			try {
				JSONArray categories = new JSONArray(strJsonCategories);

				prepareData(cachedData, categories);

				setupListView(cachedData, act, listAdapter, false, hideConfig,
						hiddenSlugs);
				updateProgressBarWithHandler(CategoryActivity.proCat,
						CategoryActivity.handler, 100);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
			}

		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		int statuscode = 0;

		HttpClient client = new ContentEncodingHttpClient();
		updateProgressBarWithHandler(CategoryActivity.proCat,
				CategoryActivity.handler, 5);

		// The progress steps 5 to 80 only mark how far this method has got, not bytes received.
		HttpGet get = new HttpGet("http://blog.example/?json=get_category_index");
		updateProgressBarWithHandler(CategoryActivity.proCat,
				CategoryActivity.handler, 15);
		HttpResponse resp = null;
		InputStream inputStream = null;

		try {
			resp = client.execute(get);
			updateProgressBarWithHandler(CategoryActivity.proCat,
					CategoryActivity.handler, 20);

		} catch (ClientProtocolException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		try {
			statuscode = resp.getStatusLine().getStatusCode();
			updateProgressBarWithHandler(CategoryActivity.proCat,
					CategoryActivity.handler, 25);
		} catch (NullPointerException e) {

		}

		// A non-200 status is only logged; parsing still goes ahead, and a body that is not valid
		// JSON leaves data empty.
		if (statuscode != 200) {
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();

			try {
				resp.getEntity().writeTo(ostream);
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (NullPointerException e2) {
				e2.printStackTrace();
			}

			Log.e("HTTP CLIENT", ostream.toString());
		}

		try {
			inputStream = resp.getEntity().getContent();
			updateProgressBarWithHandler(CategoryActivity.proCat,
					CategoryActivity.handler, 30);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			updateProgressBarWithHandler(CategoryActivity.proCat,
					CategoryActivity.handler, 40);
			jsonResponse = Utils.inputStreamToString(inputStream);
			updateProgressBarWithHandler(CategoryActivity.proCat,
					CategoryActivity.handler, 50);

		} catch (IOException e) {
			e.printStackTrace();
		}

		SharedPreferences categorySettings = act.getSharedPreferences(
				"CategoryJSON", 0);
		SharedPreferences.Editor cEdit = categorySettings.edit();
		// setting preferences of Category
		JSONObject jsonResp;
		try {
			jsonResp = new JSONObject(jsonResponse);

			// Only an "ok" status replaces the saved copy, and clear() drops every other key in
			// that file before the new array is written. The method returns true whatever happens.
			if (jsonResp.getString("status").equals("ok")) {
				JSONArray categories = jsonResp.getJSONArray("categories");
				cEdit.clear();
				cEdit.putString("categories", categories.toString());
				cEdit.commit();
				updateProgressBarWithHandler(CategoryActivity.proCat,
						CategoryActivity.handler, 70);
				prepareData(data, categories);
				updateProgressBarWithHandler(CategoryActivity.proCat,
						CategoryActivity.handler, 80);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RuntimeException r) {
			r.printStackTrace();
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean success) {

		updateProgressBarWithHandler(CategoryActivity.proCat,
				CategoryActivity.handler, 90);
		// Without a new list, the one stored last time stays.
		if (data.isEmpty())
			data.addAll(cachedData);
		// data was copied from cachedData first, so clearing the cache here does not empty the
		// list being shown.
		setupListView(data, act, listAdapter, true, hideConfig, hiddenSlugs);
		updateProgressBarWithHandler(CategoryActivity.proCat,
				CategoryActivity.handler, 100);
	}

	/**
	 * A new adapter is built on every call, and the useDarkColors preference picks the row layout.
	 */
	private static void setupListView(List<ListCategory> finalData,
			Activity activity, CategoryAdapter categoryAdapter,
			boolean clearCachedData, boolean hideConfig,
			List<String> hiddenSlugs) {
		ListView catList = (ListView) activity.findViewById(R.id.CatList);

		if (activity != null && finalData != null) {
			CategoryAdapter adapter = null;

			boolean loadDarkColors = PreferenceManager
					.getDefaultSharedPreferences(activity).getBoolean(
							"useDarkColors", false);

			if (loadDarkColors)
				adapter = new CategoryAdapter(activity, finalData,
						R.layout.catlist_dark, hideConfig, hiddenSlugs);
			else
				adapter = new CategoryAdapter(activity, finalData,
						R.layout.catlist, hideConfig, hiddenSlugs);

			if (clearCachedData)
				cachedData.clear();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			catList.setAdapter(adapter);
		}
	}

	/**
	 * Appends to listData without clearing it. The "all articles" row with an empty slug is added
	 * only when the array has at least one item. Each row reads as the HTML-decoded title plus the
	 * count, e.g. "News (12 articles)", and uses the slug as its value. Empty titles are skipped,
	 * because "".contains(title) is true only for an empty title.
	 */
	private void prepareData(List<ListCategory> listData,
			JSONArray categories) throws NumberFormatException, JSONException {
		for (int i = 0; i < categories.length(); i++) {

			JSONObject category = categories.getJSONObject(i);

			if (i == 0) {
				listData.add(new ListCategory(act.getString(R.string.allArticles), ""));
			}

			String title = category.getString("title");

			if (!"".contains(title))
				listData.add(new ListCategory(
						Html.fromHtml(category.getString("title"))
								+ " ("
								+ category.getString("post_count")
								+ " "
								+ act.getString(R.string.articles)
								+ ")", category.getString("slug")));
		}
	}

}
