/*
 * Keeps icon requests in a map keyed by position. Each request whose position lies in the current
 * range starts a background thread, unless loading is paused. The thread reads the cached file for
 * the URL, or downloads it first, then decodes it and posts the bitmap or a placeholder call to
 * the main thread. The map is touched only from load, resume and startWaiting, so it stays on one
 * thread.
 */
package com.soldafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Loads row icons in the background through a file cache in its folder and calls back on the
 * main thread. Requests wait while paused; at rest only the rows in the preload range load,
 * the others wait for a later range. Called on the main thread.
 */
final class ImageCache {
	final File dir;
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A later request for the same position replaces the earlier one, so only the newest URL for a
	 * row is fetched.
	 */
	final Map<Integer, Object[]> waiting = new HashMap<Integer, Object[]>(); // position -> url, callback
	boolean paused;
	int start = 0;
	/**
	 * The default range covers every position, so everything loads until preloadRange narrows it.
	 */
	int end = Integer.MAX_VALUE;

	ImageCache(Context context, String dir) {
		this.dir = new File(dir);
		this.dir.mkdirs();
	}

	void load(Integer position, String url, ImageCallback callback) {
		waiting.put(position, new Object[] { url, callback });
		// While paused, requests only wait in the map until resume.
		if (!paused)
			startWaiting();
	}

	void pause() {
		paused = true;
	}

	void resume() {
		paused = false;
		startWaiting();
	}

	/**
	 * Setting the range starts nothing by itself; waiting requests start at the next load or
	 * resume.
	 */
	void preloadRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	private void startWaiting() {
		Iterator<Map.Entry<Integer, Object[]>> it = waiting.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Object[]> request = it.next();
			// Both ends are inclusive: with start 3 and end 7, positions 3 to 7 load and the rest
			// stay waiting.
			if (request.getKey() >= start && request.getKey() <= end) {
				fetch(request.getKey(), (String) request.getValue()[0], (ImageCallback) request.getValue()[1]);
				// Removing through the iterator lets the loop drop entries while it walks the map.
				it.remove();
			}
		}
	}

	private void fetch(final Integer position, final String url, final ImageCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				// The file name is the URL's hashCode in hex, so a URL fetched once is read from
				// disk afterwards.
				File file = new File(dir, Integer.toHexString(url.hashCode()));
				if (!file.isFile()) {
					// Written under a temporary name so a broken fetch leaves no cache entry.
					File part = new File(dir, file.getName() + ".part");
					try {
						AppHelper.copy(new URL(url).openStream(), new FileOutputStream(part));
						part.renameTo(file);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// decodeFile gives null when the file is missing or is not an image, which leads
				// to the placeholder call.
				final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				mainHandler.post(new Runnable() {
					public void run() {
						if (bitmap == null)
							callback.showPlaceholder(position);
						else
							callback.showImage(position, bitmap);
					}
				});
			}
		}).start();
	}
}
