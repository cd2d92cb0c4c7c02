/*
 * Checks a static URL-keyed bitmap cache first. On a miss it starts a new thread for that call,
 * which downloads and decodes the image, caches it and posts it to the main looper. The URL stored
 * as the view's tag decides whether a late result is still shown.
 */
package com.calmevio.orderapp.loadImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络图片加载: 在后台线程下载并缓存, 若 ImageView 期间没有换成别的地址就显示
 */
public class ImageDownloader {
	/**
	 * Static and synchronized because download threads write to it while the main thread reads it;
	 * all instances share it and nothing here removes entries.
	 */
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageDownloader(Context context) {
	}

	public void download(final String url, final ImageView imageView) {
		// Set before any return, so the latest call for a view wins: if URL A finishes after the
		// view was switched to B, A is cached but not shown.
		imageView.setTag(url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = downloadBitmap(url);
				// Failed or undecodable downloads are not cached, so the next call tries again,
				// and the view keeps its current image.
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	private Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
