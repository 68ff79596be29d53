/*
 * Loads one image, given as a URL, a local path or both, and keeps the decoded bitmap for reuse
 * through a shared ImageCache. A request names a target width, height and scale mode, and a kept
 * bitmap is reused when it meets that target. Otherwise the file path is resolved, asking the
 * cache for the URL's file when needed, and the file is decoded. That happens inline when no
 * listener is given, or on one background task that every waiting listener shares. The showImage
 * overloads pass their defaults down to one method, which loads the image and puts it in an
 * ImageView now or once the load finishes.
 */
package com.symeto.lib.photo;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.symeto.lib.exception.MyException;
import com.symeto.lib.listener.OnBackAndPostListener;
import com.symeto.lib.listener.OnImageLoadedListener;
import com.symeto.lib.tools.MyHandler;
import com.symeto.lib.tools.file.FileDownloadCallback;
import com.symeto.lib.tools.file.FileHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageLoader {

	/**
	 * Bitmaps with more pixels than this are never kept; 300 x 300 = 90000 is kept, 301 x 300 is
	 * not.
	 */
	public static int MAX_CACHE_BITMAP_SIZE_IN_PIXEL = 90 * 1000;

	private ImageCache mImageCache;

	public String mPath;
	public String mUrl;

	private Bitmap mImage;
	private boolean mSizeExceeded = false;

	private List<OnImageLoadedListener> mListeners;

	public ImageLoader(String url, String path, ImageCache imageCache) {
		mUrl = url;
		mPath = path;
		mImageCache = imageCache;
	}

	/**
	 * Returns an approximate footprint in bytes: the bitmap's row bytes times its height, plus the
	 * URL's encoded length. For example, 400 row bytes times 50 rows plus a 30-byte URL gives
	 * 20030.
	 */
	public int size() {
		int s = 0;
		if (mImage != null)
			s += mImage.getRowBytes() * mImage.getHeight();
		if (mUrl != null)
			s += mUrl.getBytes().length;
		return s;
	}

	/**
	 * Returns a usable bitmap at once when one is kept or can be decoded now. It returns null when
	 * the file is not yet local, and a later download then reaches the listener through the
	 * postExecute callback.
	 */
	public Bitmap loadImage(final int reqWidth, final int reqHeight,
			final int scaleMode, final OnImageLoadedListener listener) {

		if (mImage != null && checkImageOK(reqWidth, reqHeight, scaleMode)) {
			return mImage;
		} else {
			if (mPath == null && mUrl != null && mImageCache != null) {
				mPath = mImageCache.getFile(mUrl, new FileDownloadCallback() {
					@Override
					public void onProgressUpdate(Integer... values) {
						if (listener != null)
							listener.onProgressUpdate(values);
					}

					@Override
					public void postExecute(String url, boolean isNew,
							String filepath) {
						// Only a newly fetched file triggers a decode here.
						if (!isNew)
							return;
						mPath = filepath;
						if (mPath != null) {
							loadLocalImage(reqWidth, reqHeight, scaleMode,
									listener);
						}
					}

					@Override
					public void onCancelled() {
					}
				});
			}
			// Covers a path known before the call or returned at once by getFile.
			if (mPath != null) {
				return loadLocalImage(reqWidth, reqHeight, scaleMode, listener);
			} else {
				return null;
			}
		}
	}

	/**
	 * Once mSizeExceeded is set, any kept bitmap counts as good enough, so a file that decodes
	 * smaller than asked is not decoded again for every request. A scale mode other than the three
	 * listed leaves the result false.
	 */
	private boolean checkImageOK(int reqWidth, int reqHeight, int scaleMode) {
		boolean isok = false;
		if (mImage != null) {
			if (mSizeExceeded) {
				isok = true;
			} else {
				switch (scaleMode) {
				case BitmapHelper.fitBoth:
					// For fitBoth the image fails only when both sides are below the target; 80 x
					// 120 against 100 x 100 passes.
					isok = mImage.getWidth() < reqWidth
							&& mImage.getHeight() < reqHeight ? false : true;
					break;
				case BitmapHelper.fitHeight:
					isok = mImage.getHeight() < reqHeight ? false : true;
					break;
				case BitmapHelper.fitWidth:
					isok = mImage.getWidth() < reqWidth ? false : true;
					break;
				}
			}
		}
		return isok;
	}

	public Bitmap loadLocalImage(final int reqWidth, final int reqHeight,
			final int scaleMode, OnImageLoadedListener listener) {
		Bitmap bmr = null;
		if (mPath == null || mPath.length() == 0)
			return bmr;

		// Without a listener the decode runs on the calling thread. The decoded bitmap is returned
		// even when setImage refuses to keep it for being too large.
		if (listener == null) {
			bmr = BitmapHelper.decodeSampledBitmapFromPath(mPath, reqWidth,
					reqHeight, scaleMode);
			if (bmr != null) {
				setImage(bmr);
				if (checkImageOK(reqWidth, reqHeight, scaleMode) == false) {
					if (mImage == bmr)
						mSizeExceeded = true;
				}
			}
		} else {
			// The lock guards mListeners and mImageFileLoadHander, which the post callback also
			// changes.
			synchronized (this) {
				if (mImage != null
						&& checkImageOK(reqWidth, reqHeight, scaleMode) == true) {
					bmr = mImage;
					return bmr;
				}
				// 每次都要改变
				if (listener != null) {
					if (mListeners == null)
						mListeners = new ArrayList<OnImageLoadedListener>();
					mListeners.add(listener);
				}

				// 已经在下载中。
				if (mImageFileLoadHander != null)
					return bmr;

				mImageFileLoadHander = new MyHandler();
			}

			mImageFileLoadHander.excuteByThread(null, null,
					View.GONE, new OnBackAndPostListener() {

						@Override
						public void postExecute(Object result, Exception exp) {
							// Every queued listener gets the same bitmap, decoded with the size of
							// the request that started the task. The queue is cleared even when
							// the result is null, so those listeners get no call. Resetting the
							// handler lets the next request start a new task.
							synchronized (ImageLoader.this) {
								if (mListeners != null) {
									if (result != null) {
										for (OnImageLoadedListener l : mListeners) {
											l.OnImageLoaded(mUrl, mPath,
													(Bitmap) result);
										}
										// 每次都要更新。由于是同一个异步下载器的返回结果，则需要同时都返回。
									}
									mListeners.clear();
								}
								mImageFileLoadHander = null;
							}
						}

						@Override
						public Object doinBackground(Object data)
								throws MyException {
							// The decode and setImage run inside the background callback, outside
							// the lock.
							Bitmap bm = BitmapHelper
									.decodeSampledBitmapFromPath(mPath,
											reqWidth, reqHeight, scaleMode);
							if (bm != null) {
								setImage(bm);
								if (checkImageOK(reqWidth, reqHeight, scaleMode) == false) {
									// The flag is set only if this bitmap was actually kept. If
									// setImage refused it as too large, the flag stays unchanged.
									if (mImage == bm)
										mSizeExceeded = true;
								}
							}
							return bm;
						}
					});
		}
		return bmr;
	}

	/**
	 * Blocking variant for callers that cannot wait for a callback. It resolves the path first
	 * with the cache's getPath, then with directDownloadFile, and returns null if neither yields a
	 * path.
	 */
	public Bitmap directGetImage(String username, int reqWidth, int reqHeight,
			int scaleMode) {
		Bitmap bmr = null;
		if (mImage != null && checkImageOK(reqWidth, reqHeight, scaleMode)) {
			bmr = mImage;
		} else {
			if (mPath == null || mPath.length() == 0) {
				if (mUrl == null)
					return bmr;
				mPath = mImageCache.getPath(mUrl);
				if (mPath == null) {
					mPath = mImageCache.directDownloadFile(username, mUrl);
					if (mPath == null)
						return bmr;
				}
			}
			Bitmap bm = BitmapHelper.decodeSampledBitmapFromPath(mPath,
					reqWidth, reqHeight, scaleMode);
			if (bm != null) {
				setImage(bm);
				bmr = bm;
				if (checkImageOK(reqWidth, reqHeight, scaleMode) == false) {
					if (mImage == bm)
						mSizeExceeded = true;
				}
			}
		}
		return bmr;
	}

	/**
	 * Oversized or null bitmaps are ignored, so mImage keeps its previous value. The loader is
	 * removed from the cache before mImage is replaced and added back afterwards, so size()
	 * changes only while the loader is out of the cache.
	 */
	public void setImage(Bitmap bm) {
		if (bm == null || bm.getWidth() * bm.getHeight() > MAX_CACHE_BITMAP_SIZE_IN_PIXEL)
			return;	
		
		if (mImageCache != null)
			mImageCache.remove(this);

		mImage = bm;

		if (mImageCache != null)
			mImageCache.add(this);
	}

	/**
	 * The first four overloads take the target size from the view's current width and height.
	 */
	public void showImage(final ImageView iv, final int scaleMode) {
		if (iv == null)
			return;

		showImage(iv, null, iv.getWidth(), iv.getHeight(), scaleMode, null);
	}

	public void showImage(final ImageView iv, final int scaleMode,
			OnImageLoadedListener listener) {
		if (iv == null)
			return;

		showImage(iv, null, iv.getWidth(), iv.getHeight(), scaleMode, listener);
	}

	public void showImage(final ImageView iv, final int scaleMode,
			final BaseAdapter adapter) {
		if (iv == null)
			return;

		showImage(iv, adapter, iv.getWidth(), iv.getHeight(), scaleMode);
	}

	public void showImage(final ImageView iv, final int scaleMode,
			final BaseAdapter adapter, OnImageLoadedListener listener) {
		if (iv == null)
			return;

		showImage(iv, adapter, iv.getWidth(), iv.getHeight(), scaleMode,
				listener);
	}

	public void showImage(final ImageView iv, final BaseAdapter adapter,
			final int reqWidth, final int reqHeight, final int scaleMode) {
		showImage(iv, adapter, reqWidth, reqHeight, scaleMode, null);
	}

	public void showImage(final ImageView iv, final BaseAdapter adapter,
			final int reqWidth, final int reqHeight, final int scaleMode,
			OnImageLoadedListener listener) {
		showImage(iv, false, adapter, reqWidth, reqHeight, scaleMode, listener);
	}

	/**
	 * Defaults inpixel to true, so the sizes are treated as pixels.
	 */
	public void showImage(final ImageView iv, final boolean adjust,
			final BaseAdapter adapter, final int reqWidth, final int reqHeight,
			final int scaleMode, OnImageLoadedListener listener) {
		showImage(iv, adjust, true, adapter, reqWidth, reqHeight, scaleMode,
				listener);
	}
	
	public void showImage(final ImageView iv, final boolean adjust, final boolean inpixel,
			final BaseAdapter adapter, final int reqWidth, final int reqHeight,
			final int scaleMode, final OnImageLoadedListener listener) {

		if (iv == null || (mUrl == null && mPath == null))
			return;

		// A weak reference keeps a pending load from holding the view alive.
		final WeakReference<ImageView> ivRef = new WeakReference<ImageView>(iv);

		Bitmap bm = loadImage(reqWidth, reqHeight, scaleMode,
				new OnImageLoadedListener() {
					@Override
					public void onProgressUpdate(Integer... values) {
						if (listener != null)
							listener.onProgressUpdate(values);
					}

					@Override
					public void OnImageLoaded(String url, String filepath,
							Bitmap bm) {
						// With an adapter the list is asked to rebind rather than writing into a
						// view that may have been reused for another row.
						if (adapter != null)
							adapter.notifyDataSetChanged();
						else {
							if (bm != null) {
								ImageView imv = ivRef.get();
								if (imv != null) {
									setImageBitmap(imv, bm, reqWidth,
											reqHeight, scaleMode,
											adjust, inpixel);
								}
							}
						}
						if (listener != null)
							listener.OnImageLoaded(url, filepath, bm);
					}
				});

		// A bitmap that is ready now is shown at once; otherwise the callback above shows it
		// later.
		if (bm != null) {
			setImageBitmap(iv, bm, reqWidth, reqHeight, scaleMode, adjust, inpixel);
		}
	}

	/**
	 * With a URL, a path whose file no longer exists is cleared so the next load fetches it again,
	 * and the method returns true. Without a URL it returns false when no file exists at the path.
	 */
	public boolean checkValid() {
		boolean isfileexist = true;
		if (mUrl != null) {
			if (mPath != null && !FileHelper.fileIsExist(mPath)) {
				mPath = null;
			}
		} else {
			if (mPath == null || !FileHelper.fileIsExist(mPath))
				isfileexist = false;
		}
		return isfileexist;
	}

	public static void setImageBitmap(ImageView iv, Bitmap bm, int reqWidth,
			int reqHeight, int scaleMode, boolean adjust, boolean inpixel) {
		if (iv == null || bm == null)
			return;

		// The view's layout size is set to the bitmap scaled to the target. For example, a 200 x
		// 100 bitmap at 100 x 100 with fitBoth gives hvalue 1.0 and wvalue 0.5, so scale 0.5 and
		// 100 x 50. With inpixel false and density 2.0 that becomes 200 x 100 pixels.
		if (adjust) {
			int width = bm.getWidth();
			int height = bm.getHeight();
			// A zero side would make the ratio divide by zero, so sizing is skipped and only the
			// bitmap is set.
			if (width != 0 && height != 0) {
				float hvalue = ((float) reqHeight) / height;
				float wvalue = ((float) reqWidth) / width;
				float scale = 1;
				switch (scaleMode) {
				case BitmapHelper.fitBoth:
					scale = wvalue;
					if (hvalue < wvalue) {
						scale = hvalue;
					}
					break;
				case BitmapHelper.fitHeight:
					scale = hvalue;
					break;
				case BitmapHelper.fitWidth:
					scale = wvalue;
					break;
				}
				int lpwidth = Math.round(width * scale);
				int lpheight = Math.round(height * scale);
				ViewGroup.LayoutParams lp = iv.getLayoutParams();
				if (lp != null) {
					if (inpixel) {
						lp.height = lpheight;
						lp.width = lpwidth;
					} else {
						DisplayMetrics dm = iv.getContext().getResources().getDisplayMetrics();
						lp.height = Math.round(lpheight * dm.density);
						lp.width = Math.round(lpwidth * dm.density);
					}
					iv.setLayoutParams(lp);
					iv.setAdjustViewBounds(true);
					iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
			}
		}
		iv.setImageBitmap(bm);
	}

	/**
	 * Non-null only while a shared background decode is running; read and written under the lock
	 * on this loader.
	 */
	private MyHandler mImageFileLoadHander;
}
