/*
 * Adds an in-memory LRU map of ImageLoader objects on top of the inherited file cache, sized by a
 * percentage of the maximum heap. getKey picks one key per image, and getImageLoader reuses a
 * cached loader, replaces it when checkValid fails, or creates and stores a new one under that
 * key.
 */
package com.symeto.lib.photo;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.symeto.lib.tools.file.FileCache;

public class ImageCache extends FileCache {
	private LruCache<String, ImageLoader> mCache;

	public ImageCache(Context context, String name,
			int maxFileNum, int cacheMemoryPercent) {
		super(context, name, maxFileNum);
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory * cacheMemoryPercent / 100;
		// Raises the static decode limit in BitmapHelper that every later calculateInSampleSize
		// call reads; it can only grow, never shrink.
		BitmapHelper.MAX_IMAGE_SIZE = Math.max(BitmapHelper.MAX_IMAGE_SIZE,
				Runtime.getRuntime().maxMemory() * cacheMemoryPercent / 100);
		mCache = new LruCache<String, ImageLoader>(cacheSize) {
			@Override
			protected int sizeOf(String key, ImageLoader loader) {
				// Divided by 1024 so the weight shares the kilobyte unit of the budget.
				return loader.size() / 1024;
			}
		};
	}

	public void remove(String url, String path) {
		// The url goes to the inherited single-string remove before the memory entry is dropped.
		remove(url);
		String key = getKey(url, path);
		if (key != null) {
			mCache.remove(key);
		}
	}

	/**
	 * A non-empty path wins over a url: url "a" and path "b" give "b", and both null or empty give
	 * null.
	 */
	public String getKey(String url, String path) {
		String key = null;
		if (url != null && url.length() != 0) {
			key = url;
		}
		if (path != null && path.length() != 0) {
			key = path;
		}
		return key;
	}

	/**
	 * 利用LRUCache获得图片加载器
	 * 
	 * @param url
	 * @param path
	 * @return
	 */
	public ImageLoader getImageLoader(String url, String path) {
		ImageLoader loader = null;
		String key = getKey(url, path);
		if (key == null) {
			// Without a key, a new uncached loader is returned on each call.
			loader = new ImageLoader(null, null, this);
		} else {
			// Trying the url first and then the path also finds an entry stored under the path.
			if (url != null) {
				loader = mCache.get(url);
			}
			if (loader == null && path != null) {
				loader = mCache.get(path);
			}
			if (loader != null && !loader.checkValid()) {
				// Removed under the key built from the loader's own url and path.
				remove(loader);
				loader = null;
			}
			if (loader == null) {
				loader = new ImageLoader(url, path, this);
				// Stored under getKey, so a later call with the same path finds it.
				mCache.put(key, loader);
			}
		}

		return loader;
	}

	public void remove(ImageLoader loader) {
		if (loader != null) {
			String key = getKey(loader.mUrl, loader.mPath);
			if (key != null) {
				mCache.remove(key);
			}
		}
	}

	public void add(ImageLoader loader) {
		if (loader != null) {
			String key = getKey(loader.mUrl, loader.mPath);
			if (key != null) {
				mCache.put(key, loader);
			}
		}
	}
}
