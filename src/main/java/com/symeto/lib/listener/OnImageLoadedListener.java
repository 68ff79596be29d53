/*
 * Callback for image loading: progress values, then url, name and bitmap.
 */
package com.symeto.lib.listener;

import android.graphics.Bitmap;

public interface OnImageLoadedListener 
{
	public void OnImageLoaded(String url, String name, Bitmap bitmap);
	public void onProgressUpdate(Integer... values);
}
