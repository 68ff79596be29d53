/*
 * Launch activity that never stays open. It checks network access and then either shows a toast
 * and finishes, or starts the start-page pager and finishes. onResume and onPause forward to the
 * Umeng analytics agent.
 */
package com.drasavia.trafficshare.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;

import com.drasavia.trafficshare.ui.fragment.StartPagerFragment;
import com.umeng.analytics.MobclickAgent;
import com.tallavel.ui.activity.MyFragmentActivity;
import com.symeto.lib.network.NetworkUtil;
import com.symeto.lib.tools.MyToast;

import java.util.ArrayList;

import net.coconex.trafficshare.R;

public class MainActivity extends Activity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if (!NetworkUtil.isOpenNetwork(MainActivity.this))
		{
			MyToast.show(this, "由于网络无法访问，热点大侠不可用，请打开移动数据功能");
			finish();
			return;
		}
		
		startPagerFragment();
		// Finishing right after starting the pager keeps this activity off the back stack.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public void startPagerFragment()
	{
		Intent intent = new Intent();
		
		// The four start-page images are shown in this order. The scale type travels as its enum
		// ordinal int, with auto-scroll on and the page indicator off.
		ArrayList<Integer> mPhotoResIdList = new ArrayList<Integer>();
		mPhotoResIdList.add(R.drawable.start_page);
		mPhotoResIdList.add(R.drawable.start_page_1);
		mPhotoResIdList.add(R.drawable.start_page_2);
		mPhotoResIdList.add(R.drawable.start_page_3);
		intent.putIntegerArrayListExtra("mPhotoResIdList", mPhotoResIdList);		
		intent.putExtra("mScaleType", ImageView.ScaleType.CENTER_CROP.ordinal());
		intent.putExtra("mAutoScroll", true);
		intent.putExtra("mShowIndicator", false);
		
		MyFragmentActivity.start(this, StartPagerFragment.class, intent);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);		
	}

}
