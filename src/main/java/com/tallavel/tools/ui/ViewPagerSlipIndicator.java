/*
 * Shows a ViewPager's current page as up to 8 dot images, or as "position/size" text when there
 * are more pages, and hides itself for 0 or 1 page. setViewPager casts the pager's adapter to
 * MyViewPagerAdapter and registers this view as the page-change listener. setAdapter takes the
 * page count from the adapter's list and rebuilds through init. On a page selection, the events go
 * to the listener set by setOnPageChangeListener first, and then refresh reads the adapter's
 * mCurrentPositon to move the highlight.
 */
package com.tallavel.tools.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavel.lib.R;
import com.tallavel.ui.fragment.ViewPagerTitleFragment;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于 ViewPager 滑动指示器
 */
public class ViewPagerSlipIndicator extends LinearLayout implements PageIndicator,
		ViewPager.OnPageChangeListener {

	/**
	 * Page count; 0 until setAdapter supplies a list size.
	 */
	private int mSize = 0;

	/**
	 * More than 8 pages switch from dots to text.
	 */
	private int MAX_DOT_NUMBER = 8;
	/** 每个 item 宽度 */
	private int ITEM_WIDTH = 8;
	private int ITEM_HEIGHT = 8;
	/**
	 * All three sizes are in dp and are turned into pixels by display density.
	 */
	private int ITEM_PADDING = 8;

	private Context mContext;
	protected DisplayMetrics mDisplayMetrics;
	/**
	 * Dots are kept here so refresh can update them without going through the layout's children.
	 */
	private List<ImageView> mImageViewList = new ArrayList<ImageView>();
	private TextView mTextView;
	private ViewPagerTitleFragment.MyViewPagerAdapter mAdapter;
	private ViewPager.OnPageChangeListener mListener;

	public ViewPagerSlipIndicator(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ViewPagerSlipIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ViewPagerSlipIndicator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * In a constructor mSize is still 0, so init only hides the view; the real build happens when
	 * setAdapter calls it again.
	 */
	private void init() {
		mDisplayMetrics = mContext.getResources().getDisplayMetrics();
		removeAllViews();
		mTextView = null;
        mImageViewList.clear();
		setVisibility(View.VISIBLE);
		// One page or none leaves the indicator hidden.
		if (mSize <= 1) {
			setVisibility(View.GONE);
		} else if (mSize <= MAX_DOT_NUMBER) {
			for (int i = 0; i < mSize; i++) {
				ImageView img = new ImageView(mContext);
				// Each dot is 8 by 8 dp; at density 3.0 that is 24 by 24 px.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						Math.round(ITEM_WIDTH * mDisplayMetrics.density),
						Math.round(ITEM_HEIGHT * mDisplayMetrics.density));

				if (i == mSize - 1) {
					param.setMargins(0, 0, 0, 0);
				} else {
					param.setMargins(0, 0,
							Math.round(ITEM_PADDING * mDisplayMetrics.density),
							0);
				}

				img.setLayoutParams(param);
				img.setAdjustViewBounds(true);
				// mAdapter is set here because mSize only exceeds 1 after setAdapter.
				if (mAdapter.mCurrentPositon == i) {
					img.setImageResource(R.drawable.current_item);
				} else {
					img.setImageResource(R.drawable.other_item);
				}
				addView(img);
				mImageViewList.add(img);
			}
		} else {
			mTextView = new TextView(mContext);
			mTextView.setTextSize(18);
			mTextView.setTextColor(getResources().getColor(R.color.blue));
			// Text mode: with 12 pages and position 4 current, the text reads "5/12".
			mTextView
					.setText((mAdapter.mCurrentPositon + 1) + "/" + mSize);
			addView(mTextView);
		}
	}

	/**
	 * 刷新 Indicator
	 */
	public void refresh() {
		// Before setAdapter there is nothing to refresh.
		if (mAdapter != null) {
			if (mTextView != null) {
				mTextView.setText((mAdapter.mCurrentPositon+1) + "/" + mSize);
			} else {
				if (mImageViewList.size() > 0) {
					for (int i = 0; i < mImageViewList.size(); i++) {
						ImageView img = mImageViewList.get(i);
						if (mAdapter.mCurrentPositon == i) {
							img.setImageResource(R.drawable.current_item);
						} else {
							img.setImageResource(R.drawable.other_item);
						}
					}
				}
			}
		}
	}

	/**
	 * 设置适配器，并初始化
	 * 
	 * @param adapter
	 */
	public void setAdapter(ViewPagerTitleFragment.MyViewPagerAdapter adapter) {
		mAdapter = adapter;
		// A null list counts as 0 pages, so the indicator stays hidden.
		setSize(mAdapter.getList() == null ? 0 : mAdapter.getList().size());
		init();
	}

	/**
	 * 设置 ViewPager 的页数
	 * 
	 * @param size
	 */
	public void setSize(int size) {
		mSize = size;
	}

	public void setViewPager(ViewPager view) {
		// The pager's adapter must be a MyViewPagerAdapter, otherwise the cast throws
		// ClassCastException; this view replaces the pager's page-change listener.
		setAdapter((ViewPagerTitleFragment.MyViewPagerAdapter) view.getAdapter());
		view.setOnPageChangeListener(this);
	}

	/**
	 * Events this indicator receives from the pager are passed on to this listener.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void onPageScrollStateChanged(int state) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}

	public void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mListener != null)
			mListener.onPageScrolled(position, offset, offsetPixels);
	}

	/**
	 * The listener goes first, since it sets the adapter's current position that refresh reads.
	 */
	public void onPageSelected(int position) {
		if (mListener != null)
			mListener.onPageSelected(position);
		refresh();
	}

}
