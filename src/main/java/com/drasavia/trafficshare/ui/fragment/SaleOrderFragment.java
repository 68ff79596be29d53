/*
 * Shows the user's sale orders in three tabs and loads them page by page. Selecting a tab resets
 * the list and paging state, then requests the first page. Each request carries the tab's mode,
 * the current row count as offset and the page size. The reply is applied only if it still matches
 * the current mode and offset. Scrolling to the bottom requests the next page until a short page
 * marks the end.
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
import com.drasavia.trafficshare.current.adapter.SalerOrderAdapter;
import com.drasavia.trafficshare.current.bean.SaleOrder;
import com.drasavia.trafficshare.current.bean.SalerOrderMsgBean;
import com.drasavia.trafficshare.current.widgt.MyListView;
import com.drasavia.trafficshare.current.widgt.MyScrollView;
import com.tallavel.ui.fragment.TitleFragment;
import com.symeto.lib.tools.MyToast;

import java.util.ArrayList;
import java.util.List;

import net.coconex.trafficshare.R;

public class SaleOrderFragment extends TitleFragment implements
        MyScrollView.OnScrollChangedListener {
    private TextView doneText;
    private TextView ingText;
    private TextView edText;
    private TextView loadMoreText;
    private TextView noMoreText;
    private MyScrollView scrollView;
    /**
     * Rows for the current tab; their count is the offset sent with each request and compared
     * against each reply.
     */
    private List<SaleOrder> orderList = new ArrayList<SaleOrder>();
    private SalerOrderAdapter adapter = new SalerOrderAdapter(orderList);
    private MyListView ordersListView;
    private RelativeLayout rlMore;
    /**
     * Rows asked for per request; a reply with fewer rows ends the paging.
     */
    private int page_size = 10;
    /**
     * isLoading blocks scroll-triggered requests while one is pending, and isOver blocks them once
     * the last page has arrived.
     */
    private boolean isLoading = false;
    private boolean isOver = false;

    //订单列表模式
    private static final String MODE_ED = "0";
    private static final String MODE_DONE = "1";
    private static final String MODE_ING = "2";
    /**
     * Mode string sent with each request: sale_1 selects MODE_DONE, sale_2 MODE_ING, sale_3
     * MODE_ED, and the done tab is the default.
     */
    private String listMode = MODE_DONE;
    @Override
    public View inflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_saleorder, null);
    }


    @Override
    public void initView(LayoutInflater inflater, View v) {
        super.initView(inflater, v);
        mLeftText.setText(getResources().getString(R.string.order_sale));
        mLeftIcon.setImageResource(R.drawable.xia);

        scrollView = v.findViewById(R.id.sv_sale);

        ordersListView = v.findViewById(R.id.listview_sale);
        rlMore = v.findViewById(R.id.ll_more);
        noMoreText = v.findViewById(R.id.no_more);
        loadMoreText = v.findViewById(R.id.load_more);

        doneText = v.findViewById(R.id.sale_1);
        ingText = v.findViewById(R.id.sale_2);
        edText = v.findViewById(R.id.sale_3);

        doneText.setOnClickListener(this);
        ingText.setOnClickListener(this);
        edText.setOnClickListener(this);

        // A simulated click selects the first tab and starts loading. It must run after the views
        // above are found and the listeners set, since changeMode uses loadMoreText and
        // noMoreText.
        doneText.performClick();

        ordersListView.setAdapter(adapter);

        scrollView.setOnScrollChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sale_1:
                doneText.setSelected(true);
                ingText.setSelected(false);
                edText.setSelected(false);
                changeMode(MODE_DONE);
                getData();
                break;
            case R.id.sale_2:
                doneText.setSelected(false);
                ingText.setSelected(true);
                edText.setSelected(false);
                changeMode(MODE_ING);
                getData();
                break;
            case R.id.sale_3:
                doneText.setSelected(false);
                ingText.setSelected(false);
                edText.setSelected(true);
                changeMode(MODE_ED);
                getData();
                break;
        }

    }

    private void changeMode(String mode) {
        listMode = mode;
        // The adapter is emptied and the end-of-list state reset so the new tab pages from its
        // start. isLoading is cleared so the new tab can load even while the old tab's request is
        // pending; the mode check in getData drops that reply.
        adapter.clear();
        isLoading = false;
        isOver = false;
        loadMoreText.setVisibility(View.VISIBLE);
        noMoreText.setVisibility(View.INVISIBLE);
    }

    /**
     * 分页获取出售订单列表
     */
    private void getData() {
        // Set before the request so scroll events don't start a second one. It is cleared in the
        // callback for the result of the current request.
        isLoading = true;
        EventBus eventBus = new EventBus();
        eventBus.setListener(new EventListener() {

            @Override
            public void onEventRunEnd(Event event) {
                // A reply to an earlier tab or page (its mode or offset no longer current) is dropped.
                if (EventCode.HTTP_GETBILLS == event.getEventCode() && listMode.equals(event.getReturnParamAtIndex(1))
                        && (orderList.size() + "").equals(event.getReturnParamAtIndex(2))) {
                    // Only a matching reply releases the loading guard; a dropped reply leaves it
                    // as the newer request set it.
                    isLoading = false;
                    if (event.isSuccess()) {
                        SalerOrderMsgBean msg = (SalerOrderMsgBean) event.getReturnParamAtIndex(0);
                        if (msg != null) {
                            List<SaleOrder> list = msg.getData();
                            // A short page, such as 7 rows when 10 were asked for, means nothing
                            // remains: the footer switches to the no-more text and scrolling stops
                            // requesting. A full final page is detected on the next request, which
                            // returns fewer rows.
                            if (list.size() < page_size) {
                                noMoreText.setVisibility(View.VISIBLE);
                                loadMoreText.setVisibility(View.INVISIBLE);
                                isOver = true;
                            }
                            adapter.addAll(list);
                        }
                    } else if (event.getFailException() != null) {
                        MyToast.show(getActivity(), event.getFailException().getMessage());
                    } else {
                        SalerOrderMsgBean msg = (SalerOrderMsgBean) event.getReturnParamAtIndex(0);
                        if (msg != null) {
                            MyToast.show(getActivity(), msg.getMessage());
                        }
                    }
                }
            }

        });
        // If orderList holds 20 rows on the done tab, this sends "1", "20", "10".
        eventBus.pushEvent(EventCode.HTTP_GETBILLS, listMode, orderList.size() + "", page_size + "");

    }


    @Override
    public void onScrollChanged( int left, int top, int oldLeft, int oldTop) {
        int svHeight = scrollView.getHeight();
        int lvHeight = ordersListView.getHeight();
        int llHeight = rlMore.getHeight();
        // Largest scroll offset, content height minus viewport height: list 1500, footer 100 and
        // scroll view 1200 give 400. Loading starts only when top equals it exactly and neither
        // flag blocks it.
        int mLastY = lvHeight + llHeight - svHeight;
        if (top == mLastY && !isLoading && !isOver) {
            isOver = false;
            // The loading footer stays visible while the next page is fetched.
            loadMoreText.setVisibility(View.VISIBLE);
            noMoreText.setVisibility(View.INVISIBLE);
            getData();
        }
    }
}
