package de.gartavo.allaboutsamsung.async;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.widget.ListView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.impl.client.ContentEncodingHttpClient;

import de.cbruegg.tabtech.R;
import de.gartavo.allaboutsamsung.ProgressManager;
import de.gartavo.allaboutsamsung.adapters.NewsAdapter;
import de.gartavo.allaboutsamsung.cache.Prefetcher;
import de.gartavo.allaboutsamsung.fragments.NewsList;
import de.gartavo.allaboutsamsung.object.ListArticle;
import de.gartavo.allaboutsamsung.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the page NewsList.articleOffset of the blog's posts (all, or NewsList.category's) into
 * the news list: the first page makes a new adapter and starts the prefetch, later pages are
 * appended.
 */
public class LoadNewsListTask extends AsyncTask<Void, Void, List<ListArticle>> {
	public static final int PAGE_SIZE = 20;
	public static boolean FetchedFirstArticle = false;

	private final FragmentActivity act;
	// The page and category asked for when the task was made, not when it runs.
	private final int offset = NewsList.articleOffset;
	private final String category = NewsList.category;

	public LoadNewsListTask(FragmentActivity activity) {
		act = activity;
	}

	@Override
	protected void onPreExecute() {
		ProgressManager.addLoad(11);
	}

	@Override
	protected List<ListArticle> doInBackground(Void... params) {
		String query = category.equals("") ? "get_recent_posts" : "get_category_posts&slug=" + category;
		List<ListArticle> articles = new ArrayList<ListArticle>();
		try {
			HttpResponse resp = new ContentEncodingHttpClient().execute(new HttpGet("http://blog.example/?json="
					+ query + "&count=" + PAGE_SIZE + "&page=" + (offset + 1)));
			JSONArray posts = new JSONObject(Utils.inputStreamToString(resp.getEntity().getContent()))
					.getJSONArray("posts");
			for (int i = 0; i < posts.length(); i++) {
				JSONObject post = posts.getJSONObject(i);
				ListArticle article = new ListArticle();
				article.guid = post.getString("id");
				article.title = Html.fromHtml(post.getString("title")).toString();
				article.date = post.getString("date");
				article.categories = slugs(post.getJSONArray("categories"));
				article.tags = slugs(post.getJSONArray("tags"));
				article.thumbUrl = post.optString("thumbnail", "nothumb");
				JSONObject images = post.optJSONObject("thumbnail_images");
				article.bigUrl = (images != null) ? images.getJSONObject("full").getString("url") : "nothumb";
				article.isFirstArticle = (offset == 0 && i == 0);
				articles.add(article);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return articles;
	}

	private static String slugs(JSONArray list) throws JSONException {
		StringBuilder slugs = new StringBuilder();
		for (int i = 0; i < list.length(); i++)
			slugs.append(i == 0 ? "" : ",").append(list.getJSONObject(i).getString("slug"));
		return slugs.toString();
	}

	@Override
	protected void onPostExecute(List<ListArticle> articles) {
		ProgressManager.removeLoad(11);
		if (articles == null) {
			Toast.makeText(act, act.getString(R.string.errorWhileLoading), Toast.LENGTH_LONG).show();
		} else if (offset == 0) {
			NewsList.adapter = new NewsAdapter(act, articles, R.layout.list_item, R.layout.list_item_big);
			((ListView) act.findViewById(R.id.newsList)).setAdapter(NewsList.adapter);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Prefetcher.startFetching(act);
				}
			}).start();
		} else {
			NewsList.adapter.addItems(articles);
		}
	}
}
