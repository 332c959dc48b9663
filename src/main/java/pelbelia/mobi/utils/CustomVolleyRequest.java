/*
 * Lazily creates one Volley RequestQueue on an HurlStack, plus an ImageLoader over that queue, and
 * keeps them in a static instance. getInstance builds it on the first call using the application
 * context. Every later call returns the same loader and its in-memory bitmap cache.
 */
package pelbelia.mobi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

// One Volley request queue and image loader for the whole app
public class CustomVolleyRequest {

	private static CustomVolleyRequest instance;

	private final ImageLoader imageLoader;

	public static synchronized CustomVolleyRequest getInstance(Context mContext) {
		if (instance == null) {
			// The application context is used because the static instance lives as long as the
			// process and must not hold an Activity.
			instance = new CustomVolleyRequest(mContext.getApplicationContext());
		}
		return instance;
	}

	private CustomVolleyRequest(Context mContext) {
		RequestQueue mRequestQueue = Volley.newRequestQueue(mContext, new HurlStack());
		imageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			// sizeOf is not overridden, so the LruCache counts entries, not bytes: at most 20
			// bitmaps are kept.
			private final LruCache<String, Bitmap> cache = new LruCache<>(20);

			@Override
			public Bitmap getBitmap(String mUrl) {
				return cache.get(mUrl);
			}

			@Override
			public void putBitmap(String mUrl, Bitmap mBitmap) {
				cache.put(mUrl, mBitmap);
			}
		});
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
