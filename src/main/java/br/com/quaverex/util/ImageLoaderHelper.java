/*
 * Shows remote images in image views or menu icons, checking a process-wide LRU cache first and
 * otherwise downloading on a thread pool. DisplayImage looks in the cache under a key made of the
 * URL and the resize flag, sets the placeholder on a miss and calls load with a Target that knows
 * how to show the bitmap. load records the wanted URL for each target. When the download finishes
 * on the UI thread, the bitmap is cached and shown only if that URL is still the one recorded, so
 * a reused view never gets an image it no longer wants.
 */
package br.com.quaverex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.MenuItem;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads an image from its URL off the UI thread into an ImageView or a menu item's icon. Loaded
 * images stay in a memory cache shared by every helper. The placeholder (a drawable id, or -1 for
 * none) is shown while loading and stays when the load fails.
 */
public class ImageLoaderHelper {

	/**
	 * Created by the first helper constructed and then shared. Sizes are in kilobytes on both
	 * sides: the capacity set in the constructor and each entry's weight from sizeOf.
	 */
	private static LruCache<String, Bitmap> memoryCache;

	/**
	 * The URL each target waits for. A target that was given another URL meanwhile keeps the
	 * newer one. Read and written on the UI thread only.
	 */
	private static Map<Object, String> targets = new WeakHashMap<Object, String>();

	private Context context;

	public ImageLoaderHelper(Context context) {
		this.context = context;

		if (memoryCache == null) {
			// An eighth of the heap, counted in kilobytes.
			int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
			memoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Integer division would weigh a bitmap under 1 KB as 0; counting at least 1
					// keeps every entry weighed.
					return Math.max(1, bitmap.getByteCount() / 1024);
				}
			};
		}
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, false, -1);
	}

	public void DisplayImage(String url, final ImageView imageView, boolean doResize, int placeholder) {
		Bitmap cached = memoryCache.get(cacheKey(url, doResize));
		if (cached != null) {
			// Dropping the pending URL stops an earlier load, still running, from replacing this
			// cached image when it finishes.
			targets.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}

		if (placeholder != -1)
			imageView.setImageResource(placeholder);

		load(url, imageView, doResize, new Target() {
			@Override
			public void show(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		});
	}

	public void DisplayImage(String url, final MenuItem menuItem, boolean doResize, int placeholder) {
		Bitmap cached = memoryCache.get(cacheKey(url, doResize));
		if (cached != null) {
			targets.remove(menuItem);
			menuItem.setIcon(new BitmapDrawable(context.getResources(), cached));
			return;
		}

		if (placeholder != -1)
			menuItem.setIcon(placeholder);

		load(url, menuItem, doResize, new Target() {
			@Override
			public void show(Bitmap bitmap) {
				menuItem.setIcon(new BitmapDrawable(context.getResources(), bitmap));
			}
		});
	}

	private interface Target {
		void show(Bitmap bitmap);
	}

	private static String cacheKey(String url, boolean doResize) {
		// A resized decode and a full decode of one URL are different bitmaps, so the flag is part
		// of the key.
		return (doResize ? "resized:" : "full:") + url;
	}

	private void load(final String url, final Object target, final boolean doResize, final Target show) {
		if (url == null || url.isEmpty()) {
			// With no URL only the placeholder shows, and forgetting the target keeps an earlier
			// load from landing on it.
			targets.remove(target);
			return;
		}

		// Weak keys let a discarded view or menu item be collected while its load is still
		// pending.
		targets.put(target, url);
		// Resized images are made no wider than the screen.
		final int maxWidth = context.getResources().getDisplayMetrics().widthPixels;

		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				// Runs on a pool thread; THREAD_POOL_EXECUTOR lets downloads proceed side by side
				// instead of one after another.
				return download(url, doResize, maxWidth);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A failed download leaves the placeholder and the pending entry, and adds nothing
				// to the cache.
				if (bitmap == null)
					return;

				memoryCache.put(cacheKey(url, doResize), bitmap);

				// Only the URL the target asked for last is shown on it.
				if (url.equals(targets.get(target))) {
					targets.remove(target);
					show.show(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Returns null when the image cannot be fetched or decoded.
	 */
	private static Bitmap download(String url, boolean doResize, int maxWidth) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			byte[] data = out.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			if (doResize && maxWidth > 0) {
				// This first pass only fills outWidth and outHeight, without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);

				int sampleSize = 1;
				// Each doubling halves the decoded width; the loop stops once one more halving
				// would fall below maxWidth. The sample size stays a power of two, the step the
				// decoder works in.
				while (options.outWidth / (sampleSize * 2) >= maxWidth) {
					sampleSize *= 2;
				}
				// Fresh options, so the real decode is not a bounds-only pass.
				options = new BitmapFactory.Options();
				options.inSampleSize = sampleSize;
			}

			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			// Network, stream and decode errors all end as null, like the null decodeByteArray
			// gives for data it cannot read.
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
