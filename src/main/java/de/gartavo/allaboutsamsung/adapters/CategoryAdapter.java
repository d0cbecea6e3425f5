package de.gartavo.allaboutsamsung.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.cbruegg.tabtech.R;
import de.gartavo.allaboutsamsung.object.ListCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the category list. In hide mode, each row except the all-articles row shows a check
 * image that marks whether the slug is hidden.
 */
public class CategoryAdapter extends BaseAdapter {
	
	private List<ListCategory> data;
	private int layout;
	/**
	 * This is static and shared by every instance. Each constructor call replaces it with the
	 * inflater of the newest context.
	 */
	private static LayoutInflater sInflater = null;
	private static final int titleFieldId = R.id.catName;
	private boolean hideConfig; 					//Should we hide the hide button?
	private List<String> hiddenSlugs;				//What categories are currently hidden?
	private String allArticlesStr;
	
	/**
	 * Creates a new instance of the category adapter.
	 * @param context
	 * @param categories A list of ListCategory items containing info about the articles
	 * @param resource The layout resource that needs to be used.
	 * @param makeHidable Do we want to make the categories hidable?
	 */
    public CategoryAdapter(Context context, List<ListCategory> categories, int resource, boolean makeHidable, List<String> hiddenArts) {
    	layout = resource;
        sInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = categories;
        hideConfig = makeHidable;
        // A null hidden list becomes an empty list, so the contains() checks in getView never need
        // a null test.
        if (hiddenArts != null)
        	hiddenSlugs = hiddenArts;
        else hiddenSlugs = new ArrayList<String>();
        allArticlesStr = context.getString(R.string.allArticles);
    }
    
    /**
     * Adds a new list of items to the dataset
     * @param items A list of new items
     */
    public void addItems(List<ListCategory> items) {
    	data.addAll(items);
    	this.notifyDataSetChanged();
    }
    
    public String getTitle(int pos) {
    	return data.get(pos).title;
    }

    public String getSlug(int pos) {
    	return data.get(pos).slug;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (data != null) ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, not the category. Callers use getTitle/getSlug
        // instead.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class ViewHolder {
        public TextView title;
        public ImageView btn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // Child views are looked up only once per inflated row and cached in the tag. Recycled
        // rows reuse the holder.
        if (convertView == null) {
            v = sInflater.inflate(layout, null);

            holder = new ViewHolder();
            holder.title = (TextView) v.findViewById(titleFieldId);
            holder.btn = (ImageView) v.findViewById(R.id.btnView);
            
            v.setTag(holder);
        }
        else
        	holder = (ViewHolder)v.getTag();
        
        //Check if the data needs to be changed
        if (data.size() > position) {
	        ListCategory cat = data.get(position);
	        String title = cat.title;
	        holder.title.setText(title);
	        
	        if (hideConfig) {
	        	//Should we hide the imgbutton?
		        if (cat.title != null) {
		        	// The all-articles row is matched by its localized title, not its slug. It
		        	// never gets a hide button.
		        	if (!cat.title.equals(allArticlesStr))
		        		holder.btn.setVisibility(View.VISIBLE);
		        	else holder.btn.setVisibility(View.GONE);
		        } else holder.btn.setVisibility(View.GONE);
	        	
		        //Check if the current image needs to be updated.
		        if (hiddenSlugs.contains(cat.slug) && !allArticlesStr.equals(cat.title))
		        	holder.btn.setImageResource(R.drawable.btn_check_buttonless_on);
		        else holder.btn.setImageResource(R.drawable.btn_check_buttonless_off);
	        }
        }
        
        
        return v;
    }
}
