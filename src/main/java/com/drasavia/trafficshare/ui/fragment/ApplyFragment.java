/*
 * Shows a paged list of apply records across three tabs, each tied to a mode code sent to the
 * server. A tab click goes through onClick to changeMode, which resets the list and paging flags,
 * and then to getData, which pushes an HTTP_GETAPPLY event and adds the returned page through the
 * adapter. Reaching the bottom of the scroll view calls getData again for the next page. isLoading
 * and isOver are shared by these paths: isLoading keeps scrolling from starting a second request
 * while one is pending, and isOver stops loading once a short page arrives.
 */
package com.drasavia.trafficshare.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasavia.trafficshare.current.Event;
import com.drasavia.trafficshare.current.EventBus;
import com.drasavia.trafficshare.current.EventCode;
import com.drasavia.trafficshare.current.EventListener;
import com.drasavia.trafficshare.current.adapter.ApplyAdapter;
import com.drasavia.trafficshare.current.bean.Apply;
import com.drasavia.trafficshare.current.bean.ApplyMsgBean;
import com.drasavia.trafficshare.current.widgt.MyListView;
import com.drasavia.trafficshare.current.widgt.MyScrollView;
import com.tallavel.ui.fragment.TitleFragment;
import com.symeto.lib.tools.MyToast;

import java.util.ArrayList;
import java.util.List;

import net.coconex.trafficshare.R;

public class ApplyFragment extends TitleFragment implements MyScrollView.OnScrollChangedListener{
	private TextView doneText;
	private TextView ingText;
	private TextView edText;

	private MyScrollView scrollView;
	private RelativeLayout rlMore;
	private TextView loadMoreText;
	private TextView noMoreText;
	private MyListView ordersListView;

	private List<Apply> orderList = new ArrayList<Apply>();
	private ApplyAdapter adapter = new ApplyAdapter(orderList);
	/**
	 * Number of records asked for per request; a reply with fewer than this marks the end of the
	 * list.
	 */
	private int page_size=10;
	private boolean isLoading = false;
	private boolean isOver = false;
	private final static String MODE_ING="0";
	private final static String MODE_DONE="1";
	private final static String MODE_ED="2";
	/**
	 * Mode code sent as the first request parameter; it starts as MODE_DONE, which matches the tab
	 * clicked in initView.
	 */
	private String listMode=MODE_DONE;

	@Override
	public View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_order, null);
	}

	@Override
	public void initView(LayoutInflater inflater, View v) {
		super.initView(inflater, v);

		mLeftText.setText(getResources().getString(R.string.order));
		mLeftIcon.setImageResource(R.drawable.xia);

		scrollView = v.findViewById(R.id.sv_order);
		ordersListView = v.findViewById(R.id.listview_order);
		rlMore = v.findViewById(R.id.ll_more);
		noMoreText = v.findViewById(R.id.no_more);
		loadMoreText = v.findViewById(R.id.load_more);
		doneText = v.findViewById(R.id.order_1);
		ingText = v.findViewById(R.id.order_2);
		edText = v.findViewById(R.id.order_3);
		
		doneText.setOnClickListener(this);
		ingText.setOnClickListener(this);
		edText.setOnClickListener(this);
		
		// The views must be found before this click, since it runs changeMode, which touches
		// loadMoreText, and then getData, which starts the first request.
		doneText.performClick();//默认选中第一个

		ordersListView.setAdapter(adapter);
		scrollView.setOnScrollChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();
		switch (id) {
		case R.id.order_1:
			doneText.setSelected(true);
			ingText.setSelected(false);
			edText.setSelected(false);
			changeMode(MODE_DONE);
			getData();
			break;
		case R.id.order_2:
			doneText.setSelected(false);
			ingText.setSelected(true);
			edText.setSelected(false);
			changeMode(MODE_ING);
			getData();
			break;
		case R.id.order_3:
			doneText.setSelected(false);
			ingText.setSelected(false);
			edText.setSelected(true);
			changeMode(MODE_ED);
			getData();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Resets paging when the tab changes. Clearing isLoading here lets the new tab's request start
	 * even if the old one is still pending; that old reply is then dropped by the mode check in
	 * getData.
	 */
	private void changeMode(String mode) {
		listMode=mode;
		adapter.clear();
		isLoading=false;
		isOver=false;
		loadMoreText.setVisibility(View.VISIBLE);
		noMoreText.setVisibility(View.INVISIBLE);
	}

	private void getData() {
		// Set before the request so onScrollChanged will not start a second one. It is cleared
		// only when the HTTP_GETAPPLY result of the current request arrives.
		isLoading=true;
		EventBus eventBus=new EventBus();
		eventBus.setListener(new EventListener() {
			
			@Override
			public void onEventRunEnd(Event event) {
				// A reply to an earlier tab or page (its mode or offset no longer current) is dropped.
				if(EventCode.HTTP_GETAPPLY==event.getEventCode()&&listMode.equals(event.getReturnParamAtIndex(1))
						&&(orderList.size()+"").equals(event.getReturnParamAtIndex(2))){
					isLoading=false;
					if(event.isSuccess()){
						ApplyMsgBean msg = (ApplyMsgBean) event.getReturnParamAtIndex(0);
						if (msg != null) {
							List<Apply> list = msg.getData();
							// For example, with page_size 10 a reply of 7 records is the last
							// page, so the footer switches to the no-more text and scrolling stops
							// requesting.
							if (list.size() < page_size) {
								noMoreText.setVisibility(View.VISIBLE);
								loadMoreText.setVisibility(View.INVISIBLE);
								isOver = true;
							}
							adapter.addAll(list);
						}
					}else{
						// On failure the exception message takes priority; the server message from
						// the bean is shown only when no exception was set.
						if(event.getFailException()!=null)
							MyToast.show(getActivity(), event.getFailException().getMessage());
						else{
							ApplyMsgBean msg = (ApplyMsgBean) event.getReturnParamAtIndex(0);
							if (msg != null) 
								MyToast.show(getActivity(), msg.getMessage());
						}
					}
				}
			}
		});
		// Parameters are mode, offset taken from orderList.size(), and page size, all as strings;
		// the check above expects indexes 1 and 2 of the reply to match the mode and offset sent
		// here.
		eventBus.pushEvent(EventCode.HTTP_GETAPPLY,listMode,orderList.size()+"",page_size+"");
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		int svHeight = scrollView.getHeight();
		int lvHeight = ordersListView.getHeight();
		int llHeight = rlMore.getHeight();
		// Scroll offset at the bottom, when the content is the list plus the footer row: a 1500 px
		// list, a 100 px footer and a 1200 px scroll view give 400. Only an exact match of t
		// counts.
		int mLastY = lvHeight + llHeight - svHeight;
		if (t == mLastY) {
			if (!isLoading && !isOver) {
				isOver = false;
				loadMoreText.setVisibility(View.VISIBLE);
				noMoreText.setVisibility(View.INVISIBLE);
				getData();
			}
		}
	
		
	}
}
