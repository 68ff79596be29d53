package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/*
 * Stands in for GestureImageView (com.polites.android library), the zoomable ImageView that
 * PhotoFragment shows; here a plain ImageView without zoom.
 */
public class GestureImageView extends ImageView {
	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
