/*
 * Shows a paged list of bills that can be reordered by time, unit price or total credits, and
 * opens a detail screen for a tapped bill. initView wires three filter headers, clicks the first
 * to set the default sort, and starts the first HTTP_LISTBILLS request through getData. Each
 * header click sorts billList in place and flips that header's direction, while each reply is
 * added through the adapter. Scrolling to the bottom fetches the next page, guarded by the shared
 * isLoading and isOver flags.
 */
package com.drasavia.trafficshare.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasavia.trafficshare.MyApp;
import com.drasavia.trafficshare.current.Event;
import com.drasavia.trafficshare.current.EventBus;
import com.drasavia.trafficshare.current.EventCode;
import com.drasavia.trafficshare.current.EventListener;
import com.drasavia.trafficshare.current.adapter.BillsAdapter;
import com.drasavia.trafficshare.current.bean.Bills;
import com.drasavia.trafficshare.current.bean.BillsListMsgBean;
import com.drasavia.trafficshare.current.widgt.MyListView;
import com.drasavia.trafficshare.current.widgt.MyScrollView;
import com.tallavel.ui.activity.MyFragmentActivity;
import com.tallavel.ui.fragment.TitleFragment;
import com.symeto.lib.tools.MyToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.coconex.trafficshare.R;

import org.apache.http.util.TextUtils;

public class BillCenterFragment extends TitleFragment implements MyScrollView.OnScrollChangedListener{
	private TextView timeText;
	private TextView danjiaText;
	private TextView zongjiaText;
	
	/**
	 * Clickable header rows; each one sorts by its own field, and its matching down or up arrow
	 * shows the direction used.
	 */
	private RelativeLayout filter1,filter2,filter3;
	private ImageView ivDown1,ivDown2,ivDown3;
	private ImageView ivUp1,ivUp2,ivUp3;

	private MyScrollView scrollView;
	private RelativeLayout rlMore;
	private TextView loadMoreText;
	private TextView noMoreText;
	private MyListView billsListView;

	private List<Bills> billList = new ArrayList<Bills>();
	private BillsAdapter adapter = new BillsAdapter(billList);
	private int page_size=10;
	/**
	 * Mode code sent with every request; nothing in this class changes it.
	 */
	private String listMode="1";
	private boolean isLoading = false;
	private boolean isOver = false;
	
	//下次点击时是否显示向下箭头
	private boolean isDown1 = true;
	private boolean isDown2 = true;
	private boolean isDown3 = true;
	@Override
	public View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_billcenter, null);
	}

	@Override
	public void initView(LayoutInflater inflater, View v) {
		super.initView(inflater, v);

		mLeftText.setText(getResources().getString(R.string.store));
		mLeftIcon.setImageResource(R.drawable.xia);

		scrollView = v.findViewById(R.id.sv_bills);
		billsListView = v.findViewById(R.id.listview_bills);
		rlMore = v.findViewById(R.id.ll_more);
		noMoreText = v.findViewById(R.id.no_more);
		loadMoreText = v.findViewById(R.id.load_more);
		timeText = v.findViewById(R.id.filter_1);
		danjiaText = v.findViewById(R.id.filter_2);
		zongjiaText = v.findViewById(R.id.filter_3);
		filter1 = v.findViewById(R.id.filter_layout_1);
		filter2 = v.findViewById(R.id.filter_layout_2);
		filter3 = v.findViewById(R.id.filter_layout_3);
		
		ivDown1 = v.findViewById(R.id.img_down_1);
		ivDown2 = v.findViewById(R.id.img_down_2);
		ivDown3 = v.findViewById(R.id.img_down_3);
		ivUp1 = v.findViewById(R.id.img_up_1);
		ivUp2 = v.findViewById(R.id.img_up_2);
		ivUp3 = v.findViewById(R.id.img_up_3);
		filter1.setOnClickListener(this);
		filter2.setOnClickListener(this);
		filter3.setOnClickListener(this);
		
		// Runs before getData, so this first sort acts on the list as it stands at that moment;
		// the response handler applies no sort, so later pages are added without reordering.
		filter1.performClick();//默认选中第一个

		billsListView.setAdapter(adapter);
		billsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped bill is passed on through the static MyApp.mBills field before the
				// detail screen starts; position indexes billList directly.
				MyApp.mBills=billList.get(position);
				MyFragmentActivity.start(getActivity(), BillDetailFragment.class);
			}
		});
		scrollView.setOnScrollChangedListener(this);
		
		getData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.filter_layout_1:
			timeText.setSelected(true);
			danjiaText.setSelected(false);
			zongjiaText.setSelected(false);
			
			// isDown1 starts true, so the first click shows the down arrow and sorts newest first,
			// and the next click flips to ascending. The other headers' arrows and flags are left
			// untouched, so each header keeps its own toggle.
			if(isDown1){
				ivDown1.setVisibility(View.VISIBLE);
				ivUp1.setVisibility(View.GONE);
				
				// Newest first. An empty or null createDate counts as 0.
				Collections.sort(billList, new Comparator<Bills>() {

					@Override
					public int compare(Bills lhs, Bills rhs) {
						// A non-empty value that is not a whole number makes Long.valueOf throw
						// NumberFormatException.
						long thisTime = Long.valueOf(TextUtils.isEmpty(lhs.getCreateDate())?"0":lhs.getCreateDate());
						long otherTime = Long.valueOf(TextUtils.isEmpty(rhs.getCreateDate())?"0":rhs.getCreateDate());
						// Returning -1 when lhs is larger puts larger values first; the ascending
						// comparator below swaps the signs.
						return (thisTime == otherTime ? 0 : thisTime > otherTime ? -1 : 1);		
				}});
				isDown1 = false;
			}else{
				ivDown1.setVisibility(View.GONE);
				ivUp1.setVisibility(View.VISIBLE);
				
				Collections.sort(billList, new Comparator<Bills>() {

					@Override
					public int compare(Bills lhs, Bills rhs) {
						long thisTime = Long.valueOf(TextUtils.isEmpty(lhs.getCreateDate())?"0":lhs.getCreateDate());
						long otherTime = Long.valueOf(TextUtils.isEmpty(rhs.getCreateDate())?"0":rhs.getCreateDate());
						return (thisTime == otherTime ? 0 : thisTime > otherTime ? 1 : -1);		
				}});
				isDown1 = true;
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.filter_layout_2:
			timeText.setSelected(false);
			danjiaText.setSelected(true);
			zongjiaText.setSelected(false);
			
			if(isDown2){
				ivDown2.setVisibility(View.VISIBLE);
				ivUp2.setVisibility(View.GONE);
				
				Collections.sort(billList, new Comparator<Bills>() {

					@Override
					public int compare(Bills lhs, Bills rhs) {
						// Empty or null prices count as 0, and any other string must parse as a
						// float. Sorted descending, prices "3.5", "" and "10" come out as 10, then
						// 3.5, then the empty one.
						float thisPrice = Float.valueOf(TextUtils.isEmpty(lhs.getPrice())?"0":lhs.getPrice());
						float otherPrice = Float.valueOf(TextUtils.isEmpty(rhs.getPrice())?"0":rhs.getPrice());
						return (thisPrice == otherPrice ? 0 : thisPrice > otherPrice ? -1 : 1);		
				}});
				isDown2 = false;
			}else{
				ivDown2.setVisibility(View.GONE);
				ivUp2.setVisibility(View.VISIBLE);
				Collections.sort(billList, new Comparator<Bills>() {

					@Override
					public int compare(Bills lhs, Bills rhs) {
						float thisPrice = Float.valueOf(TextUtils.isEmpty(lhs.getPrice())?"0":lhs.getPrice());
						float otherPrice = Float.valueOf(TextUtils.isEmpty(rhs.getPrice())?"0":rhs.getPrice());
						return (thisPrice == otherPrice ? 0 : thisPrice > otherPrice ? 1 : -1);		
				}});
				isDown2 = true;
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.filter_layout_3:
			timeText.setSelected(false);
			danjiaText.setSelected(false);
			zongjiaText.setSelected(true);
			
			if(isDown3){
				ivDown3.setVisibility(View.VISIBLE);
				ivUp3.setVisibility(View.GONE);
				Collections.sort(billList, new Comparator<Bills>() {

					@Override
					public int compare(Bills lhs, Bills rhs) {
						// Same pattern as the price sort, applied to the credits sum, with empty
						// or null counted as 0.
						float thisCredits = Float.valueOf(TextUtils.isEmpty(lhs.getCreditsSum())?"0":lhs.getCreditsSum());
						float otherCredits = Float.valueOf(TextUtils.isEmpty(rhs.getCreditsSum())?"0":rhs.getCreditsSum());
						return (thisCredits == otherCredits ? 0 : thisCredits > otherCredits ? -1 : 1);		
				}});
				isDown3 = false;
			}else{
				ivDown3.setVisibility(View.GONE);
				ivUp3.setVisibility(View.VISIBLE);
				
				Collections.sort(billList, new Comparator<Bills>() {

					@Override
					public int compare(Bills lhs, Bills rhs) {
						float thisCredits = Float.valueOf(TextUtils.isEmpty(lhs.getCreditsSum())?"0":lhs.getCreditsSum());
						float otherCredits =Float.valueOf(TextUtils.isEmpty(rhs.getCreditsSum())?"0":rhs.getCreditsSum());
						return (thisCredits == otherCredits ? 0 : thisCredits > otherCredits ? 1 : -1);		
				}});
				isDown3 = true;
			}
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		
	}

	/**
	 * Pushes an HTTP_LISTBILLS request with mode, offset billList.size() and page size as strings,
	 * then handles the reply in the listener. The reply is not matched against the offset sent, so
	 * any HTTP_LISTBILLS result clears isLoading and is added.
	 */
	private void getData() {
		isLoading=true;
		EventBus eventBus=new EventBus();
		eventBus.setListener(new EventListener() {
			
			@Override
			public void onEventRunEnd(Event event) {
				if(EventCode.HTTP_LISTBILLS==event.getEventCode()){
					isLoading=false;
					// Read before the success check because both branches use it: the data on
					// success, and the server message on failure when no exception was set.
					BillsListMsgBean msg = (BillsListMsgBean) event.getReturnParamAtIndex(0);
					if(event.isSuccess()){ 		
						if (msg != null) {
							List<Bills> list = msg.getData();
							// With page_size 10, a reply of fewer than 10 bills ends paging: the
							// footer shows the no-more text and isOver stops further scroll loads.
							if (list.size() < page_size) {
								noMoreText.setVisibility(View.VISIBLE);
								loadMoreText.setVisibility(View.INVISIBLE);
								isOver = true;
							}
							adapter.addAll(list);
						}
					}else{
						if(event.getFailException()!=null)
							MyToast.show(getActivity(), event.getFailException().getMessage());
						else{
							if (msg != null) 
								MyToast.show(getActivity(), msg.getMessage());
						}
					}
				}
			}
		});
		eventBus.pushEvent(EventCode.HTTP_LISTBILLS,listMode,billList.size()+"",page_size+"");
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		int svHeight = scrollView.getHeight();
		int lvHeight = billsListView.getHeight();
		int llHeight = rlMore.getHeight();
		// Bottom offset of the scroll view, taking its content as the list plus the footer row;
		// loading starts only when t equals it exactly and no request is pending or finished.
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
