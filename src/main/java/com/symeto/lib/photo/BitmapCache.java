/*
 * Holds decoded bitmaps in memory keyed by a URL or file path, evicting the least recently used
 * entries once their total size in kilobytes passes a set share of the process's maximum heap. The
 * get, put and remove methods ignore a null key, and put also ignores a null bitmap.
 */
package com.symeto.lib.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCache {
	private LruCache<String, Bitmap> mCache;

	/**
	 * 构造函数
	 * 
	 * @param cacheMemoryPercent
	 *            cache可用的内存百分比
	 */
	public BitmapCache(Context context, int cacheMemoryPercent) {
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// For example, a 65536 KB heap at 25 percent gives a 16384 KB budget.
		int cacheSize = maxMemory * cacheMemoryPercent / 100;
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bm) {
				// Counted in kilobytes to match the budget; integer division makes a bitmap under
				// 1 KB count as zero.
				return bm.getRowBytes() * bm.getHeight() / 1024;
			}
		};
	}

	/**
	 * get
	 * 
	 * @param urlOrPath
	 *            url或path
	 * @return Bitmap 根据url或path返回cache中的Bitmap
	 */
	public Bitmap get(String urlOrPath) {
		if (urlOrPath == null) {
			return null;
		}
		return mCache.get(urlOrPath);
	}

	/**
	 * put加入cache
	 * 
	 * @param urlOrPath
	 *            url或path
	 * @param bitmap
	 *            bitmap
	 */
	public void put(String urlOrPath, Bitmap bitmap) {
		if (urlOrPath == null || bitmap == null) {
			return;
		}
		mCache.put(urlOrPath, bitmap);
	}

	/**
	 * remove删除cache
	 * 
	 * @param urlOrPath
	 *            url或path
	 */
	public void remove(String urlOrPath) {
		if (urlOrPath == null) {
			return;
		}
		mCache.remove(urlOrPath);
	}
}
