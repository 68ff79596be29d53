/*
 * Order hub screen with three entries. Each entry opens a separate MyFragmentActivity showing the
 * buy-order, sale-order or ApplyFragment screen. Clicks go through onClick after the base
 * TitleFragment has handled them.
 */
package com.drasavia.trafficshare.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tallavel.ui.activity.MyFragmentActivity;
import com.tallavel.ui.fragment.TitleFragment;

import net.coconex.trafficshare.R;

public class OrderManagerFragment extends TitleFragment {
       
	private TextView tvBuy;
	private TextView tvSale;
	private TextView tvOrder;
	@Override
	public View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_ordermanager,null);
	}

	@Override
	public void initView(LayoutInflater inflater, View v) {
		super.initView(inflater, v);
		mLeftText.setText(getResources().getString(R.string.order));
		mLeftIcon.setImageResource(R.drawable.xia);
		tvBuy=v.findViewById(R.id.tv_buy);
		tvSale=v.findViewById(R.id.tv_sale);
		tvOrder=v.findViewById(R.id.tv_order);
		tvBuy.setOnClickListener(this);
		tvSale.setOnClickListener(this);
		tvOrder.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
         // Unlike the other fragments here, super.onClick runs before this fragment's own cases.
         super.onClick(v);
         int id=v.getId();
         switch (id) {
		case R.id.tv_buy:
			MyFragmentActivity.start(getActivity(), BuyOrderFragment.class);
			break;
        case R.id.tv_sale:
        	MyFragmentActivity.start(getActivity(), SaleOrderFragment.class);
			break;
        case R.id.tv_order:
        	MyFragmentActivity.start(getActivity(), ApplyFragment.class);
			break;
		}
	}

	
	
}
