/*
 * Titled fragment hosting a pager whose pages come from a list and can auto-advance, optionally in
 * an endless loop. Settings are read from the launching Intent, the adapter is filled from
 * getDataList, and the pager is wired to the indicator once the view exists. When a new page
 * becomes primary, the adapter calls startOperate; if that returns false, operateFinish schedules
 * the next page after mDelayTime. A user drag stops auto-scrolling. Subclasses supply the data,
 * per-page fragments and optional per-page operations.
 */
package com.tallavel.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.PageIndicator;
import com.tallavel.lib.R;
import com.tallavel.tools.TitleMenuItem;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerTitleFragment extends TitleFragment implements ViewPager.OnPageChangeListener{
	
	/**
	 * Passed to startAutoScroll from the menu, so the current page first gets a chance to start
	 * its own operation.
	 */
	public boolean mOperateFirst = true; 
	public static final int DEFAULT_DELAY_TIME = 5 * 1000;
	protected MyViewPagerAdapter	mAdapter;
	protected ViewPager		mViewPager;
	protected PageIndicator mIndicator;
	protected boolean		mAutoScroll = false;		//true - 自动翻页
	protected boolean		mCycle = false;				//true - 循环滚动
	protected int 			mDelayTime		= DEFAULT_DELAY_TIME; 	//每隔多少毫秒滚动一次
	/**
	 * Page that postInit jumps to without animation; it is a pager index, which in cycle mode
	 * includes the leading mirror page.
	 */
	protected int			mPosition;
	protected boolean		mShowAutoScrollMenu;		//是否显示自动滚动选项
	protected boolean mShowIndicator;
	
	@Override
	public void getData(Intent intent) {
		super.getData(intent);
		if (null != intent) {
			mAutoScroll = intent.getBooleanExtra("mAutoScroll", false);
			mCycle = intent.getBooleanExtra("mCycle", false);
			mDelayTime = intent.getIntExtra("mDelayTime", DEFAULT_DELAY_TIME);
			mPosition = intent.getIntExtra("mPosition", 0);
			mShowAutoScrollMenu = intent.getBooleanExtra("mShowAutoScrollMenu", false);
			// Unlike the other extras, the indicator defaults to shown when the extra is absent.
			mShowIndicator = intent.getBooleanExtra("mShowIndicator", true);
		}
	}
	
	public View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.viewpager_with_title, null);
	}
	
	public void initView(LayoutInflater inflater, View view) {
		super.initView(inflater, view);
		mIndicator = (PageIndicator)view.findViewById(R.id.slip_indicator);
		mViewPager = view.findViewById(R.id.viewpager);
	}
	
	@Override
	public void initData() {
		if (mShowAutoScrollMenu) {
			addMenu("自动播放", R.drawable.ic_next_step);
		}
		super.initData();
		// Subclasses change the pager contents through the instanceAdapter and getDataList hooks.
		// The adapter is only attached to the pager later, in refreshViewWhenInit.
		mAdapter = instanceAdapter();
		mAdapter.setList(getDataList());
	}

	public MyViewPagerAdapter instanceAdapter()
	{
		return new MyViewPagerAdapter(getChildFragmentManager());
	}
	
	@Override
	public void onMenuItemClicked(TitleMenuItem item) {
		// The title text is the only key here, so it must match the string that initData passes to
		// addMenu.
		if (item.mName.equals("自动播放")) {
			startAutoScroll(mOperateFirst);
		}
		super.onMenuItemClicked(item);
	}
	
	@Override
	public void refreshViewWhenInit() {
		super.refreshViewWhenInit();
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
		// The fragment listens through the indicator, which then relays page events to
		// onPageSelected and onPageScrollStateChanged.
		mIndicator.setOnPageChangeListener(this);
	}
	
	@Override
	public void postInit() {
		mViewPager.setCurrentItem(mPosition, false);
	}
	
	public void refreshViewPager() {
		// notifyDataSetChanged also makes every existing page report as gone, so all visible
		// fragments are rebuilt for the new list.
		mAdapter.setList(getDataList());
		mAdapter.notifyDataSetChanged();
	}
	
	public List<Object> getDataList() {
		return null;
	}
	
	public void setAutoScroll(boolean autoscroll) {
		mAutoScroll = autoscroll;
	}
	
	public void setCycle(boolean cycle)
	{
		mCycle = cycle;
	}
	
	public void setDelayTime(int delayTime) {
		mDelayTime = delayTime;
	}
	
	protected void startAutoScroll(boolean operateFirst) {
		setAutoScroll(true);
		// If startOperate returns true, the page has taken over; otherwise the pager advances at
		// once or, on the last page, auto-scroll is switched back off.
		if (!operateFirst || !startOperate()) {
			if (isLastPage()) {
				// end operate
				setAutoScroll(false);
			} else {
				scrollToNextPage();
			}
		}
	}
	
	protected void stopAutoScroll() {
		setAutoScroll(false);
		stopOperate();
	}
	
	/**
	 * The target is the next page. In cycle mode the last real page moves on to the mirror page
	 * after it, which onPageSelected swaps for its twin.
	 */
	protected void scrollToNextPage() {
		// page added to top and bottom when cycle
		mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mAdapter.getCount(), true);
	}
	
	protected boolean isLastPage() {
		// Example without cycle: with 3 items and mCurrentPositon 2, 2+1 >= 3, so this is the last
		// page. In cycle mode only a list of one page or fewer counts as last.
		return mAdapter == null || mAdapter.getCount() <= 1 || (!mCycle && mAdapter.mCurrentPositon + 1 >= mAdapter.getCount());
	}
	
	/**
	 * to be implement
	 * @return if operate begined
	 */
	public boolean startOperate() {
		return false;
	}
	
	/**
	 * to be implement
	 */
	public void stopOperate() {
	}
	
	protected void operateFinish() {
		if (mAutoScroll && !isLastPage()) {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// The flag and position are checked again because a drag during the delay may
					// have cleared mAutoScroll.
					if (mAutoScroll && !isLastPage()) {
						scrollToNextPage();
					}
				}
			}, mDelayTime);
		}
	}
	
	@Override
	public void onPause() {
		stopOperate();
		super.onPause();
	}
	
	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		private List<Object> mList;
		public int mCurrentPositon = 0;
		
		public void setList(List<Object> list) {
			mList = list;
		}
		
		public List<Object> getList() {
			return mList;
		}
		
		public void addItem(Object data) {
			addItem(data, getCount());
		}
		
		/**
		 * Out-of-range positions are clamped, not rejected: on a 3-item list, -2 inserts at 0 and
		 * 10 appends at 3. The pager is not notified here.
		 */
		public void addItem(Object data, int position) {
			if (null == mList) {
				mList = new ArrayList<Object>();
			}
			if (position < 0)
			{
				position = 0;
			}
			if (position > mList.size()) {
				position = mList.size();
			}
			mList.add(position, data);
		}
		
		public Object removeItem(int position) {
			if (null != mList && position >= 0 && position < mList.size()) {
				return mList.remove(position);
			}
			return null;
		}
		
		@Override
		public int getCount() {
			// In cycle mode with more than one item, a mirror page is added at each end: 3 items
			// give 5 pages.
			return (null == mList) ? 0 : (mCycle && mList.size() > 1 ? mList.size() + 2 : mList.size());
		}

		@Override
		public Fragment getItem(int i) {
			// 即使repeat，每个item也不是copy的，只不过是满指定
			return pagerAdapterGetItem(mList.get(i % mList.size()), i % mList.size());
		}

		private Fragment mCurrentFragment;
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			if (getCount() > 1)
			{
				((View) mIndicator).setVisibility(mShowIndicator ? View.VISIBLE : View.INVISIBLE);
			}
			else
			{
				((View) mIndicator).setVisibility(View.INVISIBLE);
			}
			// setPrimaryItem is called repeatedly for the same page, so only a change of fragment
			// starts an operation or schedules the next scroll.
			if (mCurrentFragment != object) {
				mCurrentFragment = (Fragment)object;
				if (!startOperate())
				{
					operateFinish();
				}
			} else {
				mCurrentFragment = (Fragment)object;
			}
		}
		
		public Fragment getCurrentFragment() {
			return mCurrentFragment;
		}
		
		private int mChildCount = 0;
		
		@Override
		public void notifyDataSetChanged() {
			// makes getItemPosition report POSITION_NONE for every current page
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// Each call uses up one unit of the count set in notifyDataSetChanged; once it reaches
			// 0, the default position answer applies again.
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}

			return super.getItemPosition(object);
		}
	};
	
	/**
	 * Subclass hook; position is the index in the list, not the pager index, so mirror pages
	 * receive the same index as their twins.
	 */
	protected Fragment pagerAdapterGetItem(Object object, int position) {
		return null;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Only a user drag stops auto-scrolling; settling or idle states leave it running.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			stopAutoScroll();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// With 3 items in cycle mode, selecting page 0 jumps silently to page 3 and page 4 jumps
		// to page 1. The jump is made without animation, so the loop looks seamless.
		int count = (null == mAdapter.getList()) ? 0 : mAdapter.getList().size();
		mAdapter.mCurrentPositon = position % count;
		if (mCycle && count > 1) {
			if (position == 0) {
				mViewPager.setCurrentItem(count, false);
			} else if (position == count + 1) {
				mViewPager.setCurrentItem(1, false);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != mAdapter.getCurrentFragment()) {
			// The result is forwarded to the current page's fragment with only the low 16 bits of
			// the request code.
			mAdapter.getCurrentFragment().onActivityResult(requestCode & 0xFFFF, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
