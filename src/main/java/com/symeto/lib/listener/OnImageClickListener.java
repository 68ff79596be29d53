/*
 * Callback receiving a list of image strings and the clicked position.
 */
package com.symeto.lib.listener;

import java.util.List;

public interface OnImageClickListener 
{
	public void OnImageClick(List<String> mImageList, int position);
}
