/*
 * Fills a LinearLayout with one ImageView per picture, side by side or stacked. The two wrappers
 * convert a dp size and a fixed 10 dp gap to pixels and pick the matching scale mode. Each picture
 * is shown through a loader from the shared ImageCache, and a tap reports the whole list and the
 * picture's index to the click listener.
 */
package com.symeto.lib.photo;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.symeto.lib.listener.OnImageClickListener;
import com.symeto.lib.network.UrlConstruct;

import java.util.List;

public class ImageShowHelper {

	public static void showImageHorizontal(ImageCache imageCache,
			UrlConstruct networkUrl, LinearLayout ll, List<String> piclist,
			int heightdp, OnImageClickListener clickListener) {
		if (ll == null)
			return;
		Context c = ll.getContext();
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		// Only the height is fixed here, for example 80 dp at density 2.0 gives 160 px. The width
		// is left as WRAP_CONTENT, which fitHeight does not use when checking or scaling.
		showImage(imageCache, networkUrl, ll, piclist, LinearLayout.LayoutParams.WRAP_CONTENT,
				Math.round(heightdp * dm.density), 
				Math.round(10 * dm.density), 0,
				BitmapHelper.fitHeight, clickListener);
	}

	public static void showImageVertical(ImageCache imageCache, UrlConstruct networkUrl,
			LinearLayout ll, List<String> piclist, int widthdp, OnImageClickListener clickListener) {
		if (ll == null)
			return;

		Context c = ll.getContext();
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		showImage(imageCache, networkUrl, ll, piclist, Math.round(widthdp * dm.density),
				LinearLayout.LayoutParams.WRAP_CONTENT, 0, 
				Math.round(10 * dm.density),
				BitmapHelper.fitWidth, clickListener);
	}

	// the padding values become right and bottom margins of each image
	public static void showImage(ImageCache imageCache, UrlConstruct networkUrl,
			LinearLayout ll, final List<String> piclist,
			int widthPx, int heightPx, int padHorPx, int padVerPx,
			final int scaleMode, final OnImageClickListener listener) {
		// The layout is cleared and hidden first. It becomes visible again only after one image
		// view has been added, so a null or empty list leaves it hidden.
		ll.removeAllViews();
		ll.setVisibility(View.GONE);

		if (piclist == null || piclist.size() == 0 || imageCache == null)
			return;

		Context c = ll.getContext();

		for (int i = 0; i < piclist.size(); ++i) {
			String pic = piclist.get(i);

			ImageView iv = new ImageView(c);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					widthPx, heightPx);
			lp.setMargins(0, 0, padHorPx, padVerPx);
			iv.setLayoutParams(lp);
			iv.setAdjustViewBounds(true);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

			// Each view keeps its own index for the click callback.
			final int position = i;
			
			String fullPath = pic;
			if(networkUrl != null)
				fullPath = networkUrl.getFullUrl(pic);
			
			// A picture whose full URL comes back null is skipped and adds no view.
			if(fullPath == null)
				continue;
			
			// Strings starting with "http" are loaded as URLs; anything else is read as a local
			// file path.
			if (fullPath.startsWith("http"))
				imageCache.getImageLoader(fullPath, null).showImage(iv, true, true, null,
						widthPx, heightPx, scaleMode, null);
			else
				imageCache.getImageLoader(null, fullPath).showImage(iv, true, true, null,
						widthPx, heightPx, scaleMode, null);

			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.OnImageClick(piclist, position);
				}
			});
			ll.setVisibility(LinearLayout.VISIBLE);
			ll.addView(iv);
		}
	}
}
