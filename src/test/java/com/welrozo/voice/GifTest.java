package com.welrozo.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.welrozo.voice.activity.GifViewActivity;
import com.welrozo.voice.activity.TrendsContent;
import com.welrozo.voice.utile.GifHelper;
import com.welrozo.voice.utile.GifHelper.GifFrame;

import java.io.FileInputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** GifHelper on the stand-in's GIF, and the GIF viewer plays its frames in turn. */
@RunWith(RobolectricTestRunner.class)
public class GifTest {
	/**
	 * A file path relative to the working directory, read with FileInputStream rather than
	 * fetched.
	 */
	private static final String GIF = "stubs/news_data/img/anim.gif";
	private static final int RED = 0xFFE62828, GREEN = 0xFF28B43C, BLUE = 0xFF2850DC, YELLOW = 0xFFFADC28;

	@Test
	public void decodesFramesDelaysAndColours() throws Exception {
		GifHelper gif = new GifHelper();
		assertTrue(gif.isGif(new FileInputStream(GIF)));
		// read returns 0 on success; the PNG test below expects any non-zero value on failure.
		assertEquals(0, gif.read(new FileInputStream(GIF)));
		GifFrame[] frames = gif.getFrames();
		assertEquals(3, frames.length);
		// Each row gives a frame's delay, its pixel at (0, 0) and its pixel at (10, 10). Frame 0,
		// for example, lasts 300 ms with a green corner and a red middle.
		int[][] expected = { { 300, GREEN, RED }, { 600, BLUE, GREEN }, { 900, YELLOW, BLUE } };
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i][0], frames[i].delay);
			assertEquals(24, frames[i].image.getWidth());
			assertEquals(expected[i][1], frames[i].image.getPixel(0, 0));
			assertEquals(expected[i][2], frames[i].image.getPixel(10, 10));
		}
	}

	@Test
	public void refusesWhatIsNotAGif() throws Exception {
		GifHelper gif = new GifHelper();
		assertFalse(gif.isGif(new FileInputStream("stubs/news_data/img/red.png")));
		assertNotEquals(0, gif.read(new FileInputStream("stubs/news_data/img/red.png")));
	}

	@Test
	public void gifViewerPlaysFramesInTurn() throws Exception {
		StandIns.news();
		TrendsContent trends = DetailScreensTest.open(TrendsContent.class,
				DetailScreensTest.tap(DetailScreensTest.topic(), 1, 4));
		trends.findViewById(R.id.trends_img).performClick();
		Intent intent = shadowOf(trends).getNextStartedActivity();
		assertEquals(GifViewActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<GifViewActivity> controller = Robolectric.buildActivity(GifViewActivity.class, intent).setup();
		GifViewActivity viewer = controller.get();
		ImageView view = (ImageView) viewer.findViewById(R.id.common_imageview);
		// The first frame, with its green corner, must be on screen before timing starts.
		TestUtil.await(() -> corner(view) == GREEN);
		// Each entry is the frame's delay and the corner colour of the frame that follows. After
		// frame 2's 900 ms it wraps back to green, so the animation loops.
		int[][] turns = { { 300, BLUE }, { 600, YELLOW }, { 900, GREEN } };
		for (int[] turn : turns) {
			// One millisecond short of the delay the frame must not have changed yet, and one
			// millisecond later it must have, which pins the delay exactly.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(turn[0] - 1));
			assertNotEquals(turn[1], corner(view));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			assertEquals(turn[1], corner(view));
		}
		// paused and resumed on the second frame: the one animation goes on from there (a second
		// one, were it started, would show its first frame within 2 s)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		controller.pause().resume();
		// Polls for at most 100 × 20 ms = 2 s of real time, running only the looper tasks already
		// due. It stops early as soon as the corner is no longer blue.
		for (int i = 0; i < 100 && corner(view) == BLUE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(BLUE, corner(view));
	}

	@Test
	public void gifThatFailsToLoadLeavesNoLoadingAndATapCloses() {
		StandIns.news();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifViewActivity.class)
				.putExtra("imageUrl", "http://img.voice.example/missing.gif");
		GifViewActivity viewer = Robolectric.buildActivity(GifViewActivity.class, intent).setup().get();
		// Waits until the dialog with id 1 is gone after the failed load.
		TestUtil.await(() -> shadowOf(viewer).getDialogById(1) == null);
		viewer.findViewById(R.id.common_imageview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(viewer.isFinishing());
	}

	private static int corner(ImageView view) {
		if (!(view.getDrawable() instanceof BitmapDrawable))
			return 0;
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Any bitmap that is not 24 px wide reads as 0, like an empty view.
		return shown.getWidth() == 24 ? shown.getPixel(0, 0) : 0;
	}
}
