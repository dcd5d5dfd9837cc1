/*
 * Shows one picture full screen, fitted to the view, and closes when a tap lands outside the drawn
 * picture. The picture is shown even when the image setting is off.
 */
package com.welrozo.voice.activity;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;

import com.welrozo.voice.R;
import com.welrozo.voice.common.FinalBitmap;
import com.welrozo.voice.common.HuPuRes;

/**
 * Shows the picture of the "imageUrl" extra full screen; a tap outside the picture closes it.
 */
public class ImageViewActivity extends HupuBaseActivity implements OnTouchListener {
	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_image_view);
		mImageView = (ImageView) findViewById(R.id.common_imageview);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setOnTouchListener(this);
		FinalBitmap fb = FinalBitmap.create(this, HuPuRes.getCahePath(this));
		fb.configLoadingImage(R.drawable.hyaline_bg);
		// the user asked for this very picture, so it loads whatever "no_map_setting" says
		fb.doNoSettingDisplay(mImageView, getIntent().getStringExtra("imageUrl"), null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			Drawable drawable = mImageView.getDrawable();
			// With no drawable yet the rectangle is empty, so any tap closes the screen.
			RectF shown = new RectF(0, 0, drawable == null ? 0 : drawable.getIntrinsicWidth(), drawable == null ? 0 : drawable.getIntrinsicHeight());
			// The image matrix holds FIT_CENTER's scale and offset, so this maps the picture's own
			// bounds to where it is drawn. Example: a 200×100 picture in a 400×400 view with no
			// padding becomes 400×200 at y 100, so a tap at y 50 closes.
			mImageView.getImageMatrix().mapRect(shown);
			// The matrix is relative to the padded content area, so padding is added to reach view
			// coordinates.
			shown.offset(mImageView.getPaddingLeft(), mImageView.getPaddingTop());
			if (!shown.contains(event.getX(), event.getY())) {
				finish();
				return false;
			}
		}
		// Returning true on taps inside the picture consumes them, so they do nothing.
		return true;
	}
}
