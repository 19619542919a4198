/*
 * A preference view that is always enabled and calls LauncherUtils.refresh after each preference
 * change when its refresh flag is set.
 */
package com.fb.looprtaskswitcher.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.fb.androidhelper.preferences.PreferenceView;
import com.fb.looprtaskswitcher.R;
import com.fb.looprtaskswitcher.utils.LauncherUtils;

public class BasePreferenceView extends PreferenceView {
	private Context context;
	private boolean refresh;
	
	public BasePreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// Index 0 of the PreferenceView styleable gives the refresh flag, default false; the array
		// is recycled after reading.
		TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.PreferenceView);
		refresh = arr.getBoolean(0, false);
		arr.recycle();
	}

	@Override
	public boolean isPreferenceEnabled() {
		return true;
	}

	@Override
	public void onPreferenceChanged() {
		if(refresh) {
			LauncherUtils.refresh(context);
		}
	}
	
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}
}
