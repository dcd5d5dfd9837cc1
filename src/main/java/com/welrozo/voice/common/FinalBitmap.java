/*
 * Loads pictures into ImageViews. display honours the image setting; doNoSettingDisplay and
 * doConstomDisplay tag the view with the url and call load. load answers from a static in-memory
 * LRU, or downloads and decodes on a shared pool of three threads and posts the result to the main
 * thread. fetch saves each url once on disk under its MD5 name, through a temp file, so later
 * calls and processGif read the saved copy. The callback ignores a result whose url no longer
 * matches the view's tag, which keeps recycled rows from showing another row's picture.
 */
package com.welrozo.voice.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures from the network into ImageViews: the file is fetched off the main thread into a
 * file cache under the folder given, decoded with BitmapFactory and set on the main thread. Each
 * instance keeps its own placeholders.
 */
public class FinalBitmap {
	/**
	 * One loader for general pictures and one for icons; each is created once and reused.
	 */
	private static FinalBitmap mInstance, mIconInstance;
	/**
	 * The pool is shared by both loaders; its daemon threads do not keep the process alive.
	 */
	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			return t;
		}
	});
	private Context mContext;
	private File mCacheDir;
	private int mLoadingRes, mLoadfailRes;
	/** Pictures already decoded, shown at once when a row is bound again. */
	private static final LruCache<String, Bitmap> mMemory = new LruCache<String, Bitmap>(64);

	private FinalBitmap(Context ctx, String cacheDir) {
		init(ctx, cacheDir);
	}

	private void init(Context ctx, String cacheDir) {
		// The application context avoids holding on to an Activity.
		mContext = ctx.getApplicationContext();
		mCacheDir = new File(cacheDir);
	}

	/**
	 * Later calls reuse the instance and only change its context and cache folder; placeholders
	 * stay as the last caller set them.
	 */
	public static synchronized FinalBitmap create(Context ctx, String cacheDir) {
		if (mInstance == null)
			mInstance = new FinalBitmap(ctx, cacheDir);
		else
			mInstance.init(ctx, cacheDir);
		return mInstance;
	}

	/** A second loader, for the category and head icons, with its own placeholders. */
	public static synchronized FinalBitmap getIconFinalbitmap(Context ctx, String cacheDir) {
		if (mIconInstance == null)
			mIconInstance = new FinalBitmap(ctx, cacheDir);
		else
			mIconInstance.init(ctx, cacheDir);
		return mIconInstance;
	}

	public FinalBitmap configLoadingImage(int resId) {
		mLoadingRes = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		mLoadfailRes = resId;
		return this;
	}

	/** With "no_map_setting" set (non-zero) only the placeholder shows and nothing is downloaded. */
	public void display(ImageView iv, String url) {
		// Clearing the tag makes any load still running for this view drop its result.
		if (SharedPreferencesMgr.getInt(HuPuRes.No_Map_Setting, 0) != 0) {
			iv.setTag(null);
			setRes(iv, mLoadingRes);
			return;
		}
		doNoSettingDisplay(iv, url, null);
	}

	/** Displays whatever "no_map_setting" says; loading shows the given bitmap, or the placeholder. */
	public void doNoSettingDisplay(final ImageView iv, final String url, Bitmap loading) {
		// The tag is set first; every callback compares against it, so a view rebound to another
		// url ignores the old result.
		iv.setTag(url);
		if (loading != null)
			iv.setImageBitmap(loading);
		else
			setRes(iv, mLoadingRes);
		// An empty or null url leaves just the placeholder.
		if (url == null || url.equals(""))
			return;
		// Taken now, so a later configLoadfailImage does not change what this request shows on
		// failure.
		final int failRes = mLoadfailRes;
		load(url, new Callback() {
			public void done(Bitmap bmp) {
				if (!url.equals(iv.getTag()))
					return;
				if (bmp != null)
					iv.setImageBitmap(bmp);
				else
					setRes(iv, failRes);
			}
		});
	}

	/** The custom tab's bottom icon: the picture replaces the tab's background once loaded. */
	public void doConstomDisplay(final ImageView iv, final String url) {
		// No placeholder or failure image here; the background changes only when a picture
		// arrives.
		iv.setTag(url);
		if (url == null || url.equals(""))
			return;
		load(url, new Callback() {
			public void done(Bitmap bmp) {
				if (bmp != null && url.equals(iv.getTag()))
					iv.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bmp));
			}
		});
	}

	/** The GIF's raw bytes from the cache, downloading them first; null on failure. Not on the UI thread. */
	public InputStream processGif(String url) {
		try {
			// fetch may download over the network, so this blocks the calling thread.
			return new FileInputStream(fetch(url));
		} catch (Exception e) {
			return null;
		}
	}

	private interface Callback {
		void done(Bitmap bmp);
	}

	private void load(final String url, final Callback cb) {
		// A memory hit calls the callback at once on the caller's thread, before load returns.
		if (mMemory.get(url) != null) {
			cb.done(mMemory.get(url));
			return;
		}
		// The callback always runs on the main thread, whichever thread called load.
		final Handler main = new Handler(Looper.getMainLooper());
		mExecutor.execute(new Runnable() {
			public void run() {
				Bitmap bmp = null;
				try {
					// A failed download or an undecodable file leaves bmp null, which makes the
					// view show the failure image.
					bmp = BitmapFactory.decodeFile(fetch(url).getPath());
				} catch (Exception e) {
				}
				final Bitmap result = bmp;
				// Only successes go into memory, so a failed url is tried again the next time it
				// is displayed.
				if (bmp != null)
					mMemory.put(url, bmp);
				main.post(new Runnable() {
					public void run() {
						cb.done(result);
					}
				});
			}
		});
	}

	/** Without a configured placeholder the view keeps what its owner set (e.g. a default icon). */
	private void setRes(ImageView iv, int resId) {
		// 0 means no placeholder was configured.
		if (resId != 0)
			iv.setImageResource(resId);
	}

	/** The cache file of the url, downloaded when it is not there yet. */
	private File fetch(String url) throws Exception {
		// The file name is the url's MD5 in hex, so each url maps to exactly one file.
		File file = new File(mCacheDir, md5(url));
		if (file.exists())
			return file;
		mCacheDir.mkdirs();
		// Downloading into a temp file and renaming it afterwards means a half-written file never
		// sits under the final name, which exists() would take as complete.
		File tmp = File.createTempFile("img", ".tmp", mCacheDir);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 counts as a failure and nothing is saved.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new java.io.IOException("HTTP " + conn.getResponseCode() + " for " + url);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			} finally {
				out.close();
				in.close();
			}
		} catch (Exception e) {
			// The partial temp file is removed before the error goes to the caller.
			tmp.delete();
			throw e;
		} finally {
			conn.disconnect();
		}
		// If the rename fails the temp copy is dropped and the final path is still returned.
		if (!tmp.renameTo(file))
			tmp.delete();
		return file;
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		// %02x writes each digest byte as two lowercase hex digits, for example 0x0a as "0a", so
		// the name is always 32 characters.
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
