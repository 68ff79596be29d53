/*
 * Points screen that shows the user's account and score and offers transfer, exchange and gift
 * actions. On each resume it finishes if no user is logged in. Otherwise it shows the cached score
 * at once, then re-runs MyApp.login() in the background so that MyApp.mUserInfo.mScore is
 * refreshed and shown again. mTotalPoints keeps the integer part of that score and is the amount
 * the transfer dialog works with.
 */
package com.drasavia.trafficshare.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drasavia.trafficshare.MyApp;
import com.drasavia.trafficshare.tools.TransferPointsDialog;
import com.tallavel.ui.activity.MyFragmentActivity;
import com.tallavel.ui.fragment.TitleFragment;
import com.symeto.lib.exception.MyException;
import com.symeto.lib.listener.OnBackAndPostListener;
import com.symeto.lib.tools.MyToast;

import net.coconex.trafficshare.R;

public class PointsFragment extends TitleFragment {

	public TextView mTvAccount;
	public TextView mTvPoints;
	public TextView mTvTransfer;
	public TextView mTvExchange;
	public TextView mTvGift;
	/**
	 * Set at construction from the integer part of the score, e.g. "120.50" becomes "120" and then
	 * 120; MyApp.mUserInfo must already be set when the fragment is created.
	 */
	private long mTotalPoints=Long.valueOf(MyApp.mUserInfo.mScore.contains(".")?MyApp.mUserInfo.mScore.substring(0, MyApp.mUserInfo.mScore.indexOf(".")):MyApp.mUserInfo.mScore);// 积分总额
	
	@Override
	public View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_points,null);
	}

	@Override
	public String getTitleText() {
		// Sets the left icon as a side effect each time the title text is requested.
		mLeftIcon.setImageResource(R.drawable.xia);
		return "积分管理";
	}
	@Override
	public void initView(LayoutInflater inflater, View v) {
		super.initView(inflater, v);
		mTvAccount=v.findViewById(R.id.account);
		mTvPoints=v.findViewById(R.id.score);
		
		mTvTransfer=v.findViewById(R.id.transfer);
		mTvTransfer.setOnClickListener(this);
		
		mTvExchange=v.findViewById(R.id.exchange);
		mTvExchange.setOnClickListener(this);
		
		mTvGift=v.findViewById(R.id.gift);
		mTvGift.setOnClickListener(this);
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Leaves the screen instead of showing data when no user is logged in.
		if(!MyApp.isLogin()){
			getActivity().finish();
		}
		else{
			mTvAccount.setText(MyApp.mUserInfo.mUsername);
			mTvPoints.setText(MyApp.getDisplayPoints(MyApp.mUserInfo.mScore));
			refreshScoreByThread();
		}
	}
	
	/**
	 * 刷新积分总额
	 */
	public void refreshScoreByThread(){
		// doinBackground runs MyApp.login() off the main thread; postExecute ignores both result
		// and exception and just re-reads mScore, so the refresh depends on login updating
		// MyApp.mUserInfo.
		mHandler.excuteByThread(mProgressBar, null, View.GONE,new OnBackAndPostListener() {

			@Override
			public void postExecute(Object result, Exception exception) {
				mTvPoints.setText(MyApp.getDisplayPoints(MyApp.mUserInfo.mScore));
				try {
					// Splits on a literal dot, so "88.9" gives 88; if parsing fails the trace is
					// printed and mTotalPoints keeps its previous value.
					mTotalPoints=Long.parseLong(MyApp.mUserInfo.mScore.split("\\.")[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public Object doinBackground(Object result) throws MyException {
				MyApp.login();
				return null;
			}
		});
	} 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.transfer:
			showTransferDialog();
			break;
		case R.id.exchange:
			onDestroy();
			MyFragmentActivity.start(getActivity(), SaleFragment.class);
			break;
		case R.id.gift:
			// The gift action only shows a toast.
			MyToast.show(getActivity(), "抱歉，此项功能开发中，敬请期待");
			break;
		}
		super.onClick(v);
	}
	
	
	public void showTransferDialog(){
		// The display string for mTotalPoints is parsed as a float; zero or less stops here with a
		// toast and no dialog.
		float dispalyPoints=Float.valueOf(MyApp.getDisplayPoints(mTotalPoints));
		if (dispalyPoints <= 0) {
			MyToast.show(getActivity(), "对不起，您的积分不足");
			return;
		}
		/* 积分转赠 */
		TransferPointsDialog dialog = new TransferPointsDialog(getActivity(), mTotalPoints) {
			@Override
			public void onCancel() {
				super.onCancel();
				refreshScoreByThread();
			}
			
			@Override
			public void onOK(String account, long points) {
				super.onOK(account, points);
				refreshScoreByThread();
			}
		};
		dialog.show();
	}


}
