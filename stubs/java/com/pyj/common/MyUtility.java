/*
 * Stands in for com.pyj.common.MyUtility, outside code that is not shipped with the project: the
 * bottom tab helpers (tab names from a string array, each tab's icon selected or normal).
 */
package com.pyj.common;

import android.content.Context;
import android.widget.ImageView;

import com.welrozo.voice.R;

import java.util.List;

public class MyUtility {
	/** Icons of the home, subscription and settings tabs, in tab order. */
	private static final int[] TAB_ICONS = { R.drawable.news_btn, R.drawable.sub_btn, R.drawable.set_btn };
	private static final int[] TAB_ICONS_SELECTED = { R.drawable.news_btn_select, R.drawable.sub_btn_select,
			R.drawable.set_btn_select };

	public static String[] getTypeString(Context context, int arrayRes) {
		return context.getResources().getStringArray(arrayRes);
	}

	/**
	 * Tab i (one per name) is selected when pageType is i + 1; later images, such as the custom
	 * tab's, are left to their caller.
	 */
	public static void setItemChecked(String[] names, int pageType, List<ImageView> images, Context context) {
		for (int i = 0; i < names.length; i++) {
			images.get(i).setImageResource(pageType == i + 1 ? TAB_ICONS_SELECTED[i] : TAB_ICONS[i]);
		}
	}
}
