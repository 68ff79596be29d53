/*
 * Adapts an AbsListViewAdapter to a GridView of fixed-size photo cells. Sizes are kept in dp and
 * converted to pixels using the screen density. In single-line mode, every setList or addList call
 * lays the grid out as one row: its width comes from the item count, its height is one cell, and
 * it gets one column per item. setSize only changes the stored dp values, so it must come before
 * the next setList, addList or setGridView() call to take effect.
 */
package com.tallavel.adapter;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.tallavel.lib.R;
import com.tallavel.ui.ViewHolder.ViewHolderIit;
import com.symeto.lib.tools.ViewHolder;

import java.util.List;

public class GridViewAdapter extends AbsListViewAdapter {
	/**
	 * Cell width in dp. This value, PHOTO_MAX_HEIGHT and GRID_PADDING_LENGTH are multiplied by the
	 * density wherever a pixel size is needed.
	 */
	public int PHOTO_MAX_WIDTH = 150;
	public int PHOTO_MAX_HEIGHT = 150;
	public int GRID_PADDING_LENGTH = 10;

	public GridView mGridView;

	public DisplayMetrics mDisplayMetrics;
	/**
	 * When true, each list change rebuilds the grid layout as one horizontal row.
	 */
	public boolean mIsSingleLine = false;

	public GridViewAdapter(GridView gridView, boolean isSingleLine) {
		super(gridView);
		setGridView(gridView);
		mDisplayMetrics = mContext.getResources().getDisplayMetrics();
		mIsSingleLine = isSingleLine;
	}

	public void setGridView(GridView gridView) {
		super.setListView(gridView);
		mGridView = gridView;
	}

	public void setSize(int maxWidth, int maxHeight, int padding) {
		PHOTO_MAX_WIDTH = maxWidth;
		PHOTO_MAX_HEIGHT = maxHeight;
		GRID_PADDING_LENGTH = padding;
	}

	/**
	 * Lays the grid out as a single row: width from getTotalWidthInPixel, the height of one cell,
	 * fixed column width and spacing, no stretching, and as many columns as getCount() returns. A
	 * subclass that changes getCount() therefore changes the column count too.
	 */
	public void setGridView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getTotalWidthInPixel(),
				Math.round(PHOTO_MAX_HEIGHT * mDisplayMetrics.density));
		mGridView.setLayoutParams(params);
		mGridView.setColumnWidth(Math.round(PHOTO_MAX_WIDTH
				* mDisplayMetrics.density));
		mGridView.setHorizontalSpacing(Math.round(GRID_PADDING_LENGTH
				* mDisplayMetrics.density));
		mGridView.setStretchMode(GridView.NO_STRETCH);
		mGridView.setNumColumns(getCount());
	}

	/**
	 * Pixel width of a row holding every item: count cells plus count-1 gaps. Example: 3 items,
	 * width 150, padding 10 and density 2 give (450 + 20) * 2 = 940. Zero or one item gives a
	 * single cell width, so an empty grid still keeps room for one cell.
	 */
	public int getTotalWidthInPixel() {
		int iCount = getCount();
		if (iCount <= 1)
			return Math.round(PHOTO_MAX_WIDTH * mDisplayMetrics.density);
		else
			return Math
					.round((PHOTO_MAX_WIDTH * iCount + GRID_PADDING_LENGTH
							* (iCount - 1))
							* mDisplayMetrics.density);
	}

	@Override
	public void setList(List<Object> list) {
		super.setList(list);
		// The layout runs after the superclass has stored the list, so getCount() already reflects
		// the new size.
		if (mIsSingleLine)
			setGridView();
	}

	@Override
	public void addList(List<Object> list) {
		super.addList(list);
		if (mIsSingleLine)
			setGridView();
	}

	@Override
	public View inflateItemView(LayoutInflater inflater, int position,
			View convertView, ViewGroup parent) {
		// Each item gets the photo-and-text layout, filled through ViewHolderIit.
		return inflater.inflate(R.layout.item_photo_text, null);
	}

	@Override
	public ViewHolder instantViewHolder(int position, View convertView,
			ViewGroup parent) {
		return new ViewHolderIit();
	}

}
