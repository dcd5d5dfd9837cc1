/*
 * Plays an animated GIF full screen. onResume posts PLAY_GIF to playHandler, which fetches the
 * imageUrl extra on a background thread through FinalBitmap.processGif and hands the stream to
 * handler on the main thread. There CommonUtil.getGif splits it into frames, and PlayGifTask shows
 * them by reposting itself on the ImageView after each frame's delay. While mGifTask is set no new
 * playback starts, and onDestroy stops it and recycles the frame bitmaps. A one-finger tap outside
 * the shown picture closes the screen.
 */
package com.welrozo.voice.activity;

import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.welrozo.voice.R;
import com.welrozo.voice.common.FinalBitmap;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.utile.CommonUtil;
import com.welrozo.voice.utile.GifHelper.GifFrame;

import java.io.InputStream;

public class GifViewActivity extends HupuBaseActivity implements OnTouchListener {
	private Movie movie;

	PlayGifTask mGifTask;

	ImageView gif_View;

	DisplayMetrics dm;

	private FinalBitmap fb;

	final int PLAY_GIF = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_gif_view);
		fb = FinalBitmap.create(this, HuPuRes.getCahePath(this));
		fb.configLoadingImage(R.drawable.hyaline_bg);
		dm = new DisplayMetrics();
		// dm holds the display size in pixels, which onTouch uses to locate the centred picture.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		gif_View = (ImageView) findViewById(R.id.common_imageview);
		gif_View.setOnTouchListener(this);
		showDialog(DIALOG_PROGRESS);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private Handler playHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A missing or empty imageUrl means nothing is fetched and handler is never messaged,
			// so the dialog from onCreate stays.
			if (msg.what == PLAY_GIF && getIntent().getStringExtra("imageUrl") != null
					&& !getIntent().getStringExtra("imageUrl").equals("")) {
				final String imgUrl = getIntent().getStringExtra("imageUrl");
				new Thread() {
					public void run() {
						// processGif runs off the main thread, and its result, null included, is
						// posted back to handler.
						InputStream in = fb.processGif(imgUrl);
						Message msg = new Message();
						msg.obj = in;
						handler.sendMessage(msg);
					};
				}.start();
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Once the animation plays it goes on across pauses, and onDestroy stops it.
		if (mGifTask == null)
			playHandler.sendEmptyMessage(PLAY_GIF);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A download that comes while one animation already plays is not played too. The
			// loading dialog goes whether or not the GIF came.
			if (msg.obj != null && mGifTask == null) {
				GifFrame[] frames = CommonUtil.getGif((InputStream) msg.obj);
				mGifTask = new PlayGifTask(gif_View, frames);
				// CENTER shows frames unscaled in the middle, which matches onTouch's bounds
				// check.
				gif_View.setScaleType(ScaleType.CENTER);
				mGifTask.start();
			}
			removeDialog(DIALOG_PROGRESS);
		}
	};

	private static class PlayGifTask implements Runnable {
		ImageView iv;
		GifFrame[] frames;
		int i = 0;

		public PlayGifTask(ImageView iv, GifFrame[] frames) {
			super();
			this.iv = iv;
			this.frames = frames;
		}

		@Override
		public void run() {
			if (!frames[i].image.isRecycled()) {
				iv.setImageBitmap(frames[i].image);
			}
			// The next step is scheduled with the current frame's delay, then the index wraps:
			// with 3 frames it runs 0, 1, 2, 0.
			iv.postDelayed(this, frames[i++].delay);
			i = i % frames.length;

		}

		public void start() {
			iv.post(this);
		}

		/**
		 * Callbacks are removed before recycling, so run never reaches a recycled frame; nulling
		 * both fields makes a second call do nothing.
		 */
		public void stop() {
			if (iv != null) {
				iv.removeCallbacks(this);
			}
			iv = null;
			if (frames != null) {
				for (GifFrame frame : frames) {
					if (frame.image != null && !frame.image.isRecycled()) {
						frame.image.recycle();
						frame.image = null;
					}
				}
				frames = null;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (event.getPointerCount() == 1) {
				try {
					Bitmap bmp = null;
					if (gif_View.getDrawingCache() != null) {
						bmp = Bitmap.createBitmap(gif_View.getDrawingCache());
					} else if (gif_View.getDrawable() != null) {
						bmp = ((BitmapDrawable) gif_View.getDrawable())
								.getBitmap();
					}
					// 点击在图片区域之外时关闭页面 (with no picture, e.g. after a failed download,
					// every tap is outside it)
					if (bmp == null || (event.getY() < (dm.heightPixels - bmp.getHeight()) / 2)
							|| (event.getY() > (dm.heightPixels - ((dm.heightPixels - bmp
									.getHeight()) / 2)))
							|| (event.getX() < (dm.widthPixels - bmp
									.getWidth()) / 2)
							|| (event.getX() > (dm.widthPixels - ((dm.widthPixels - bmp
									.getWidth()) / 2)))) {
						finish();
						return false;
					}
				} catch (ClassCastException e) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGifTask != null) {
			mGifTask.stop();
		}
	}

}
