/*
 * Loads network pictures into ImageViews: loadImage tags the view with its URL, shows a cached
 * bitmap at once, or else downloads on the thread pool. onPostExecute caches any result and shows
 * it only if the view's tag still matches, so a reused view never gets an older URL's picture.
 */
package com.solraren.ainuo.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.view.Display;
import android.widget.ImageView;

import com.solraren.ainuo.utils.FileUploadPhoto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads the picture at a URL into an ImageView off the main thread, keeping the pictures in a
 * memory cache shared by all loaders. A view shows the picture of the URL it was last given.
 */
public class ImageDownLoader {
	/**
	 * Static, so every loader shares it; sizeOf counts bytes, so the limit is an eighth of the
	 * heap in bytes, e.g. 256 MB max memory gives 32 MB.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The longest side a picture is decoded at; 0 keeps its size. */
	protected int maxSize = 0;

	public ImageDownLoader() {
	}

	public ImageDownLoader(Context context, Display display) {
		// The display width in pixels becomes the decode limit for every picture this instance
		// loads.
		maxSize = display.getWidth();
	}

	public void loadImage(final ImageView imageView, final String url, Context context) {
		imageView.setTag(url);
		Bitmap cached = CACHE.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Two loads of one URL made before either finishes both download it; the last to finish
		// sets the cache entry.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return download(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					CACHE.put(url, bitmap);
					if (url.equals(imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private Bitmap download(String url) {
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			byte[] data = bytes.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first decode only fills in width and height, so the sample size can be chosen
			// before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inJustDecodeBounds = false;
			if (maxSize > 0) {
				options.inSampleSize = FileUploadPhoto.calculateInSampleSize(options, maxSize, maxSize);
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			Log.w("ImageDownLoader", "cannot load " + url + ": " + e);
			// Null caches nothing and leaves the view as it was, so a later loadImage for the URL
			// tries again.
			return null;
		}
	}
}
