/*
 * Shows web pictures in ImageViews. loadBitmap answers at once from a memory cache shared by all
 * loaders, or hands the download to a small shared thread pool and posts the result back through a
 * main-looper handler. The view's tag holds the url it wants last, and the posted step checks it
 * before showing anything.
 */
package com.hg.i18n.core.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from the web off the UI thread and keeps them in memory. A recycled ImageView
 * shows only the picture it asked for last.
 */
public class AsyncImageLoader {
	/**
	 * The cache is bounded by bitmap bytes, not by count. With 4 MiB, a 500×500 ARGB_8888 picture
	 * (1,000,000 bytes) lets about four stay before the least recently used is evicted.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * Shared by every loader instance, so at most three downloads run at once.
	 */
	private static final ExecutorService loader = Executors.newFixedThreadPool(3);

	private final Handler uiHandler;

	public AsyncImageLoader(Context context) {
		uiHandler = new Handler(context.getMainLooper());
	}

	public void loadBitmap(final ImageView imageView, final String url) {
		// The tag is set before anything else, so a download started earlier for this view no
		// longer matches.
		imageView.setTag(url);
		Bitmap cached = url == null ? null : cache.get(url);
		// Null on a cache miss, which clears the view's old picture while the new one loads.
		imageView.setImageBitmap(cached);
		if (cached != null || url == null || url.length() == 0) {
			return;
		}
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download is not cached, so a later call for the same url tries again.
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds each for connecting and reading; a timeout is caught below and ends up
			// as null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream is = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
