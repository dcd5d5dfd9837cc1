package com.welrozo.voice.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The guide's pager, declared in XML.
 */
public class HupuViewPager extends ViewPager {

	public HupuViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
