/*
 * Shows the user's point and money balances on a wallet screen. initView first fills both fields
 * from the strings cached in MyApp.mUserInfo. Each onResume then pushes two HTTP event codes, each
 * through its own EventBus, with this fragment as the listener. onEventRunEnd tells the two
 * results apart only by event code. It writes the returned total into the matching TextView, or
 * shows a failure toast. The two rows open the sale and transfer fragments in MyFragmentActivity.
 */
package com.drasavia.trafficshare.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasavia.trafficshare.MyApp;
import com.drasavia.trafficshare.current.Event;
import com.drasavia.trafficshare.current.EventBus;
import com.drasavia.trafficshare.current.EventCode;
import com.drasavia.trafficshare.current.EventListener;
import com.drasavia.trafficshare.current.bean.CriditMsgBean;
import com.drasavia.trafficshare.current.bean.MoneyMsgBean;
import com.tallavel.ui.activity.MyFragmentActivity;
import com.tallavel.ui.fragment.TitleFragment;
import com.symeto.lib.tools.MyToast;

import net.coconex.trafficshare.R;

import org.apache.http.util.TextUtils;

public class WalletFragment extends TitleFragment implements EventListener {
	private TextView tvScoreBalance;
	private TextView tvMoneyBalance;
	private LinearLayout llScoreSale;
	private LinearLayout llMoneyGive;
	
	@Override
	public View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_wallet, null);
	}
	
	@Override
	public void initView(LayoutInflater inflater, View view) {
		super.initView(inflater, view);
		
		mLeftText.setText(getResources().getString(R.string.wallet));
		mLeftIcon.setImageResource(R.drawable.xia);
		
		tvScoreBalance = view.findViewById(R.id.tv_score_balance);
		tvMoneyBalance = view.findViewById(R.id.tv_money_balance);
		
		llScoreSale = view.findViewById(R.id.ll_wallet_sale);
		llMoneyGive = view.findViewById(R.id.ll_wallet_give);
		
		// A null or empty cached value shows as "0.00", so the screen never starts blank. For
		// example, an empty mScore displays "0.00" until the credits request returns.
		tvScoreBalance.setText(TextUtils.isEmpty(MyApp.mUserInfo.mScore)? "0.00" : MyApp.mUserInfo.mScore);
		tvMoneyBalance.setText(TextUtils.isEmpty(MyApp.mUserInfo.mMoney) ? "0.00" : MyApp.mUserInfo.mMoney);

		llScoreSale.setOnClickListener(this);
		llMoneyGive.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The fetch runs on every resume, not once in initView. Balances are therefore fetched
		// again each time the fragment returns to the foreground, for example after the sale or
		// transfer screen opened from onClick is closed.
		getBalance();
	}
	
	/**
	 * Both requests report back to this fragment, and onEventRunEnd separates them only by event
	 * code.
	 */
	private void getBalance() {
		// 要获得余额（积分）
		EventBus eventBus = new EventBus();
		eventBus.setListener(this);
		eventBus.pushEvent(EventCode.HTTP_GETUSERCREDITS);
		
		// 要获得余额（货币）
		eventBus = new EventBus();
		eventBus.setListener(this);
		eventBus.pushEvent(EventCode.HTTP_GETMONEY);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.ll_wallet_sale:
			MyFragmentActivity.start(getActivity(), SaleFragment.class);
			break;
		case R.id.ll_wallet_give:
			MyFragmentActivity.start(getActivity(), TransferFragment.class);
			break;
		default:
			break;
		}
	}

	/**
	 * The two code checks are independent ifs. An event with any other code changes nothing.
	 */
	@Override
	public void onEventRunEnd(Event event) {
		// 获取余额（积分）
		if (event.getEventCode() == EventCode.HTTP_GETUSERCREDITS) {
			if (event.isSuccess()) {
				CriditMsgBean msg = (CriditMsgBean) event.getReturnParamAtIndex(0);
				if (msg.getData() != null) {
					// The points total goes through MyApp.getDisplayPoints and gets an "M" suffix.
					// The money total below is shown as returned, with no suffix.
					tvScoreBalance.setText(TextUtils.isEmpty(msg.getData().getTotal()) ? "0.00" : (MyApp
							.getDisplayPoints(msg.getData().getTotal()) + "M"));
				}
			} else {
				// On failure, the exception's message is shown when there is an exception.
				// Otherwise the bean at return index 0 may carry a server message. With neither,
				// no toast appears.
				Exception e = event.getFailException();
				if (e != null) {
					MyToast.showFailure(getActivity(), e.getMessage());
				} else {
					CriditMsgBean msg = (CriditMsgBean) event.getReturnParamAtIndex(0);
					if (msg != null)
						MyToast.showFailure(getActivity(), msg.getMessage());
				}
			}
		}
		// 获取余额（货币）
		if (event.getEventCode() == EventCode.HTTP_GETMONEY) {
			if (event.isSuccess()) {
				MoneyMsgBean msg = (MoneyMsgBean) event.getReturnParamAtIndex(0);
				if (msg.getData() != null) {
					tvMoneyBalance.setText(TextUtils.isEmpty(msg.getData().getTotal()) ? "0.00" : msg.getData()
							.getTotal());
				}
			} else {
				Exception e = event.getFailException();
				if (e != null) {
					MyToast.showFailure(getActivity(), e.getMessage());
				} else {
					MoneyMsgBean msg = (MoneyMsgBean) event.getReturnParamAtIndex(0);
					if (msg != null)
						MyToast.showFailure(getActivity(), msg.getMessage());
				}
			}
		}
	}
}
