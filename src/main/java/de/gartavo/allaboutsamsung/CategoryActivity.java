package de.gartavo.allaboutsamsung;

import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;

import de.cbruegg.tabtech.R;
import de.gartavo.allaboutsamsung.adapters.CategoryAdapter;
import de.gartavo.allaboutsamsung.async.LoadCategoriesTask;
import de.gartavo.allaboutsamsung.fragments.NewsList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The categories: choosing one shows its posts in the news list. In hide mode (extra HIDE), a tap
 * toggles whether the category's posts are collapsed there (setting "hiddenslugs").
 */
public class CategoryActivity extends SherlockActivity implements AdapterView.OnItemClickListener {

	public static final String HIDE = "hide";

	public static ProgressBar proCat;
	public static Handler handler;

	private boolean hideMode;
	private List<String> hiddenSlugs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		proCat = (ProgressBar) findViewById(R.id.proCat);
		handler = new Handler();
		hideMode = getIntent().getBooleanExtra(HIDE, false);
		hiddenSlugs = new ArrayList<String>(Arrays.asList(PreferenceManager.getDefaultSharedPreferences(this)
				.getString("hiddenslugs", "").split(",")));
		((ListView) findViewById(R.id.CatList)).setOnItemClickListener(this);
		new LoadCategoriesTask(this, hideMode, hiddenSlugs).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CategoryAdapter adapter = (CategoryAdapter) parent.getAdapter();
		String slug = adapter.getSlug(position);
		if (!hideMode) {
			NewsList.category = slug;
			setResult(RESULT_OK);
			finish();
		} else if (!slug.equals("")) {
			// The adapter shares this list, so its check images follow.
			if (!hiddenSlugs.remove(slug))
				hiddenSlugs.add(slug);
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("hiddenslugs", TextUtils.join(",", hiddenSlugs)).commit();
			adapter.notifyDataSetChanged();
		}
	}
}
