package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

/*
 * Stands in for ViewPagerIndicator's PageIndicator (com.viewpagerindicator library): a view that
 * follows a ViewPager and passes its page changes on to a listener.
 */
public interface PageIndicator {
	/**
	 * The library interface also declares setViewPager with a start page, setCurrentItem and
	 * notifyDataSetChanged.
	 */
	void setViewPager(ViewPager view);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
