/*
 * Shows a grid of picked photo paths followed by one extra add cell. Tapping a photo cell removes
 * that path. Tapping the add cell asks the SelectPhotoFragment to show its picture dialog, and the
 * fragment hands the chosen path back through OnSelectPhoto, which appends it. Because getCount()
 * is one larger than the photo list, the single-row layout from GridViewAdapter always reserves a
 * column for the add cell. Both constructors register this adapter as the fragment's photo
 * listener and the grid's click listener before the first setList.
 */
package com.tallavel.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.tallavel.lib.R;
import com.tallavel.ui.fragment.SelectPhotoFragment;
import com.symeto.lib.photo.BitmapHelper;
import com.symeto.lib.tools.file.FileHelper;

import java.util.ArrayList;
import java.util.List;

public class PhotoAddGridViewAdapter extends GridViewAdapter implements
		AdapterView.OnItemClickListener, SelectPhotoFragment.OnSelectPhotoListener {
	private SelectPhotoFragment mFragment;
	/**
	 * Lower and upper bounds, in dp, for the gap between cells in the sized constructor.
	 */
	private static final int MIN_PADDING_IN_DP = 5;
	private static final int MAX_PADDING_IN_DP = 10;

	public PhotoAddGridViewAdapter(SelectPhotoFragment fragment,
			GridView gridView, boolean isSingleLine) {
		super(gridView, isSingleLine);
		mFragment = fragment;
		mFragment.setOnSelectPhotoListener(this);
		gridView.setOnItemClickListener(this);
		// Starts with no photos; in single-line mode this already sizes the grid for the lone add
		// cell.
		setList(null);
	}

	public PhotoAddGridViewAdapter(SelectPhotoFragment fragment,
			GridView gridView, boolean isSingleLine, int imageSizeInDP) {
		super(gridView, isSingleLine);
		mFragment = fragment;
		mFragment.setOnSelectPhotoListener(this);
		gridView.setOnItemClickListener(this);
		// padding is a tenth of the image size, kept between the min and max
		int padding = Math.max(MIN_PADDING_IN_DP, Math.min(MAX_PADDING_IN_DP,
				imageSizeInDP / 10));
		// Square cells of the requested size, set before setList so the first layout already uses
		// them.
		setSize(imageSizeInDP, imageSizeInDP, padding);
		setList(null);
	}

	@Override
	public int getCount() {
		// The extra position is the add cell, always at the last index.
		return super.getCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell yields a marker string instead of a list element; getView and onItemClick
		// test the position, not this value.
		if (position == getCount() - 1)
			return "addPhoto";
		else
			return super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoItemViewHolder holder = null;
		if (convertView == null) {
			// Reused views carry their holder in the tag; a freshly inflated view gets a new
			// holder below.
			convertView = mInflater.inflate(R.layout.item_add_photo, null);
		} else {
			holder = (PhotoItemViewHolder) convertView.getTag();
		}
		if (holder == null) {
			holder = new PhotoItemViewHolder();
			holder.mPhoto = convertView
					.findViewById(R.id.ipd_photo);
			holder.mPhotoUp = convertView
					.findViewById(R.id.ipd_photo_up);

			FrameLayout frameLayout = convertView
					.findViewById(R.id.ipd_photo_framelayout);
			// The cell frame is sized once per new view to the configured cell size in pixels.
			ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
			lp.width = Math.round(PHOTO_MAX_WIDTH * mDisplayMetrics.density);
			lp.height = Math.round(PHOTO_MAX_HEIGHT * mDisplayMetrics.density);
			frameLayout.setLayoutParams(lp);

			convertView.setTag(holder);
		}
		// Reset on every bind because a reused view may still show another position's bitmap.
		holder.init();
		if (position == getCount() - 1)
			holder.mPhotoUp.setImageResource(R.drawable.icon3add);
		else {
			// Non-add items must be path strings, or this cast throws. A null or missing file
			// leaves the cell with the dashed empty background set by init.
			String photopath = ((String) getItem(position));
			if (photopath != null && FileHelper.fileIsExist(photopath)) {
				// The bitmap is decoded sampled down to the cell's pixel size, fitted by height.
				Bitmap bm = BitmapHelper.decodeSampledBitmapFromPath(photopath,
						Math.round(PHOTO_MAX_WIDTH * mDisplayMetrics.density),
						Math.round(PHOTO_MAX_HEIGHT * mDisplayMetrics.density),
						BitmapHelper.fitHeight);
				holder.mPhoto.setImageBitmap(bm);
			}
		}
		return convertView;
	}

	static class PhotoItemViewHolder {
		ImageView mPhoto, mPhotoUp;

		/**
		 * Clears the photo, restores the dashed background and shows the minus icon; for the add
		 * cell, getView then replaces that icon with the add drawable.
		 */
		public void init() {
			if (mPhoto != null) {
				mPhoto.setImageDrawable(null);
				mPhoto.setTag(null);
				mPhoto.setBackgroundResource(R.drawable.rounded_rectangle_transparent_dash);
			}
			if (mPhotoUp != null) {
				mPhotoUp.setImageResource(R.drawable.icon3minus);
				mPhotoUp.setTag(null);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions below getCount()-1 are photos. Removing one shrinks the row in single-line
		// mode before the grid is told to redraw.
		if (position >= 0 && position < getCount() - 1 && mList != null) {
			mList.remove(position);
			if (mIsSingleLine)
				setGridView();
			notifyDataSetChanged();
		} else if (position == getCount() - 1) {
			mFragment.showPictureDialog(mFragment.getActivity());
		}
	}

	@Override
	public void OnSelectPhoto(String photopath) {
		// Wraps the single path in a list. The raw cast lets it pass as List<Object> to addList,
		// which also re-lays a single-line grid.
		List<String> list = new ArrayList<String>();
		list.add(photopath);
		addList((List) list);
		notifyDataSetChanged();
	}

}
