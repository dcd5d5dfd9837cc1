package com.welrozo.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Holds a left menu under a centre view. showLeftView slides the centre view to the right to
 * uncover the menu, and back again on the next call.
 */
public class SlidingMenu extends RelativeLayout {

	private View mLeftView;
	private View mCenterView;
	private boolean isLeftShown = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLeftView(View view) {
		mLeftView = view;
		mLeftView.setVisibility(View.INVISIBLE);
		addView(mLeftView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCenterView(View view) {
		mCenterView = view;
		addView(mCenterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Opens the left menu when it is closed, and closes it when it is open. */
	public void showLeftView() {
		isLeftShown = !isLeftShown;
		mLeftView.setVisibility(isLeftShown ? View.VISIBLE : View.INVISIBLE);
		mCenterView.setTranslationX(isLeftShown ? getWidth() * 3 / 4 : 0);
		// the menu's right quarter stays under the centre view, so its content keeps clear of it
		mLeftView.setPadding(0, 0, getWidth() - getWidth() * 3 / 4, 0);
	}
}
