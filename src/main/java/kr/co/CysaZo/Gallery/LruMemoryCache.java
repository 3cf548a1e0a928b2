/*
 * Bitmap cache keyed by string. It evicts the least recently used entries once their total size in
 * kilobytes passes the budget.
 */
package kr.co.CysaZo.Gallery;

import android.graphics.Bitmap;
import android.util.LruCache;

public class LruMemoryCache
{
	public LruCache<String, Bitmap> memoryCache;

	public LruMemoryCache()
	{
		// An eighth of the app's memory, counted in kilobytes
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are counted in kilobytes to match the budget. A 2x2 ARGB_8888 bitmap is 16
				// bytes, which rounds down to 0.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap)
	{
		// Null is skipped because LruCache rejects null values.
		if (bitmap != null) {
			memoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key)
	{
		return memoryCache.get(key);
	}
}
