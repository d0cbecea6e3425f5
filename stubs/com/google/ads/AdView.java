/*
 * Stand-in for the AdMob banner view (an ad service, not rebuilt here): a plain placeholder that
 * shows "Anzeige" until destroy() takes it away.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unlike AdMob's AdView, this loads no ad, and destroy only hides the view.
 */
public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Anzeige");
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFFFFE082);
		setTextColor(0xFF000000);
	}

	public void destroy() {
		setVisibility(GONE);
	}
}
