/*
 * ImageView that lays itself out only once. Each constructor sets a flag, and the first onLayout
 * passes to the superclass with changed forced to true and then clears the flag, so later layouts
 * are skipped. Once the flag is cleared, size changes reach the superclass with the old size and
 * the view is invalidated.
 */
package com.welrozo.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class ReplyImageView extends ImageView {

	private boolean change=false;
	
	public ReplyImageView(Context context) {
		super(context);
		change = true;
	}

	public ReplyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		change = true;
	}

	public ReplyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		change = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Log.i("ZYN", "onLayout changed" + change + "left" + left + " top" + top + "bottom" + bottom);
		// Later layout calls never reach the superclass's onLayout, whatever bounds arrive.
		if (change) {
			super.onLayout(true, left, top, right, bottom);
			change = false;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		System.out.println("onFinishInflate");
	}
	@Override
	public void forceLayout() {
		super.forceLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.i("ZYN", "onSizeChanged changed" + change + "w" + w + "h" + h + "oldh" + oldh);
		if (change) {
			Log.i("ZYN", "onSizeChanged change if" + change);
			super.onSizeChanged(w, h, oldw, oldh);
		} else {
			// Passes oldw and oldh as the new size, so the superclass sees no change.
			super.onSizeChanged(oldw, oldh, oldw, oldh);
			super.invalidate();
		}
	}
}
