/*
 * Inflates a category header layout into this LinearLayout and shows the title taken from the
 * first attribute of the PrefCategoryView styleable. When no title is set, the title view is
 * hidden.
 */
package com.fb.androidhelper.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fb.androidhelper.R;

public class PreferenceCategoryView extends LinearLayout{
	final Context context;
	String title;
	TextView titleView;

	public PreferenceCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray attributes =getContext().obtainStyledAttributes(attrs, R.styleable.PrefCategoryView);
		// Index 0 is the first attribute declared in PrefCategoryView; getString gives null when
		// the XML omits it.
		title = attributes.getString(0);
		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.preference_category_view, this, true);
			// In the layout editor the title view is not looked up, so titleView stays null there.
			if (!isInEditMode()) {
				titleView = (TextView) findViewById(R.id.txtTitle);
				if (title == null) {
					titleView.setVisibility(View.GONE);
				} else {
					titleView.setText(title);
				}
			}
		} finally {
			// Recycled in finally, so the TypedArray is returned even if inflation throws.
			attributes.recycle();
		}

	}
}
