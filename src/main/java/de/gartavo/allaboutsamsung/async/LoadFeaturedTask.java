/*
 * Fetches the blog's index page with Jsoup, takes its first div#event element and shows it in
 * featuredWebView. A style block chosen by the useDarkColors preference is put in front of the
 * element's HTML. When there is no event, the view is collapsed to height 0. The task holds load
 * 12 in ProgressManager from onPreExecute until onPostExecute.
 */
package de.gartavo.allaboutsamsung.async;

import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.cbruegg.tabtech.R;
import de.gartavo.allaboutsamsung.ProgressManager;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class LoadFeaturedTask extends AsyncTask<Void, Void, Boolean>{
	SherlockFragmentActivity act;
	String eventStr = null;
	public LoadFeaturedTask(SherlockFragmentActivity activity)
	{
		act = activity;
	}
	
	@Override
	protected void onPreExecute()
	{
		ProgressManager.addLoad(12);
	}
	
	@Override
	protected void onPostExecute(Boolean success)
	{
		WebView featuredWebView = (WebView) act.findViewById(R.id.featuredWebView);
		// eventStr stays null when the fetch fails, the element is missing or act is null.
		if (eventStr != null)
		{
			try
			{
				featuredWebView.loadData(eventStr, "text/html; charset=UTF-8", "utf-8");
				featuredWebView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				featuredWebView.requestLayout();
				featuredWebView.invalidate();
			} catch (NullPointerException e) { }
		}
		else
		{
			if (featuredWebView != null)
			{
				// Height 0 hides the view without removing it from the layout.
				featuredWebView.getLayoutParams().height = 0;
				featuredWebView.requestLayout();
				featuredWebView.invalidate();
			}
		}
		
		ProgressManager.removeLoad(12);

	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
			Document doc = null;
			 
			 
		         try {  
		        	 doc = Jsoup.connect("http://blog.example/index.php").get();  
		         } catch (IOException e) {  
		             e.printStackTrace();  
		         } catch(NumberFormatException e) {  
		        	 e.printStackTrace();  
		         }
		         
		     if (doc != null)
		     {
		    	 Element event = null;
		    	 
		    	 if (act != null)
		    	 {
		    		 event = doc.select("div#event").first();
		    		 
		    		 if (event != null)
		    		 {
				    	 eventStr = event.outerHtml();
				    	 
				    	 if (eventStr != null)
				    	 {
							boolean loadDarkColors = PreferenceManager
									.getDefaultSharedPreferences(act).getBoolean(
											"useDarkColors", false);
	
							// The dark variant also paints the page black, while the event box
							// keeps a light background and black text.
							if (loadDarkColors)
								eventStr = "<style type=\"text/css\"> html {background: #000000;} #event {background:#FFFFA6; padding:5px 10px; box-shadow:inset 0 0 15px rgba(89,89,0,0.3),1px 2px 2px rgba(0,0,0,0.1); color:#000;}</style>" + eventStr;
							else
								eventStr = "<style type=\"text/css\"> #event {background:#FFFFFF; padding:5px 10px; box-shadow:inset 0 0 15px rgba(89,89,0,0.3),1px 2px 2px rgba(0,0,0,0.1); color:#000;} #event.img {width:100%; height:auto;}</style>" + eventStr;
				    	 }
		    		 }
		    	 }
		     }
		return true;
	}

}
