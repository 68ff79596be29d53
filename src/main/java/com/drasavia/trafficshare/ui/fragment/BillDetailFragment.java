/*
 * Shows the bill held in MyApp.mBills and orders it. initView fills in the amount, the unit price,
 * the total and the time from the bill. The buy button pushes HTTP_CREATEORDER with the bill's id.
 * onEventRunEnd shows the order number and money in a text view and a toast, or shows the failure
 * message. MyApp.mBills must be set before the view is built.
 */
package com.drasavia.trafficshare.ui.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drasavia.trafficshare.MyApp;
import com.drasavia.trafficshare.current.Event;
import com.drasavia.trafficshare.current.EventBus;
import com.drasavia.trafficshare.current.EventCode;
import com.drasavia.trafficshare.current.EventListener;
import com.drasavia.trafficshare.current.bean.Bills;
import com.drasavia.trafficshare.current.bean.OrderInfo;
import com.drasavia.trafficshare.current.bean.OrderInfoMsgBean;
import com.tallavel.ui.fragment.TitleFragment;
import com.symeto.lib.tools.MyToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.coconex.trafficshare.R;

/**
 * The bill chosen in the store (MyApp.mBills), and its buy button, which orders it.
 */
public class BillDetailFragment extends TitleFragment implements EventListener {
	/**
	 * Shows the last created order and keeps the layout's text until an order succeeds.
	 */
	private TextView tvResult;
	private EventBus eventBus;

	/**
	 * Formats createDate's epoch milliseconds in the device's time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_bill_detail, null);
	}

	@Override
	public void initView(LayoutInflater inflater, View v) {
		super.initView(inflater, v);
		// One bus per fragment, with this fragment as listener, so only this screen gets its order
		// reply.
		eventBus = new EventBus();
		eventBus.setListener(this);

		mLeftText.setText(getResources().getString(R.string.store));
		mLeftIcon.setImageResource(R.drawable.xia);

		Bills b = MyApp.mBills;
		// Price and total are reckoned as BillsAdapter does.
		float sum = Float.valueOf(b.getPrice()) * Float.valueOf(b.getCreditsSum());
		// Example: price 0.000002 times 1500000 credits gives 3.0, and scale 3 rounds to the
		// nearest thousandth.
		sum = (new BigDecimal(sum)).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
		// Multiplying by a million turns the per-credit price into the per-M figure: 0.000002
		// becomes 2.0, then rounds to two decimals.
		float price = Float.valueOf(b.getPrice()) * 1000 * 1000;
		price = (new BigDecimal(price)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

		((TextView) v.findViewById(R.id.bill_detail_amount)).setText(MyApp.getDisplayPoints(b.getCreditsSum()) + " M");
		((TextView) v.findViewById(R.id.bill_detail_price)).setText(price + " 元/M");
		((TextView) v.findViewById(R.id.bill_detail_total)).setText("￥ " + sum);
		((TextView) v.findViewById(R.id.bill_detail_time)).setText(TextUtils.isEmpty(b.getCreateDate()) ? "" : sdf.format(new Date(Long.valueOf(b.getCreateDate()))));
		tvResult = (TextView) v.findViewById(R.id.bill_detail_result);
		v.findViewById(R.id.bill_detail_buy).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.bill_detail_buy) {
			// The bill id is the only param, and it is sent as bills_id.
			eventBus.pushEvent(EventCode.HTTP_CREATEORDER, MyApp.mBills.getId());
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		if (event.getEventCode() == EventCode.HTTP_CREATEORDER) {
			if (event.isSuccess()) {
				// Slot 0 holds the OrderInfoMsgBean that Gson made for this route.
				OrderInfo order = ((OrderInfoMsgBean) event.getReturnParamAtIndex(0)).getData();
				String text = "订单号: " + order.getOrderNo() + "  金额: ￥ " + order.getMoney();
				tvResult.setText(text);
				MyToast.show(getActivity(), text);
			} else {
				// The failure is either the request's exception or the server's refusal, and its
				// message is shown as given.
				MyToast.show(getActivity(), event.getFailException().getMessage());
			}
		}
	}
}
