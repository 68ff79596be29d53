/*
 * Holds the views of one list or page layout: findViews looks up the auto-connect switch, four
 * text views and the points-manage layout, and init blanks the four text views.
 */
package com.drasavia.trafficshare.tools;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavel.tools.ui.SlipButton;
import com.symeto.lib.tools.ViewHolder;

import net.coconex.trafficshare.R;

public class ViewHolderFindFragment extends ViewHolder
{
	public SlipButton	mSbAutoConnectControl;

	public TextView mTvThisTimeConsumed;
	public TextView mTvMonthConsumed;
	public TextView mTvTotalConsumed;
	public TextView mTvPoints;

	public LinearLayout mLlPointsManage;

	@Override
	public void init()
	{
		// These fields are only set in findViews, so findViews must run first or these calls throw
		// NullPointerException.
		mTvThisTimeConsumed.setText("");
		mTvMonthConsumed.setText("");
		mTvTotalConsumed.setText("");
		mTvPoints.setText("");
	}
	
	@Override
	public void findViews(View view)
	{
		mSbAutoConnectControl = view.findViewById(R.id.auto_connect_control);

		mTvThisTimeConsumed = view.findViewById(R.id.this_time_consumed);
		mTvMonthConsumed = view.findViewById(R.id.month_consumed);
		mTvTotalConsumed = view.findViewById(R.id.total_consumed);
		mTvPoints = view.findViewById(R.id.points);

		mLlPointsManage = view.findViewById(R.id.points_manage);
	}
	
}
