/*
 * Shows Order records as list rows from the adapter_order layout, with the inherited mObjectList
 * kept sorted by Order's compareTo after replaceAll or addAll. getView hides the trade number and
 * trade time rows for orders with no tradeNo. It formats createDate and loseDate as
 * epoch-millisecond strings through one shared formatter. It shows the stored money next to a
 * per-M price derived from getPrice.
 */
package com.drasavia.trafficshare.current.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasavia.trafficshare.MyApp;
import com.drasavia.trafficshare.current.bean.Order;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.coconex.trafficshare.R;

public class OrderAdapter extends SetBaseAdapter<Order>
{
    /**
     * Holds the LinearLayout rows as well as the TextViews, so visibility can be toggled on a
     * whole labelled row and not only on its text.
     */
    private class ViewHolder
    {
        public LinearLayout llTradno;
        public LinearLayout llTradtime;
        public LinearLayout llSaler;
        public TextView tvCreateTime;
        public TextView tvCredit;
        public TextView tvSum;
        public TextView tvTradno;
        public TextView tvTradtime;
        public TextView tvSaler;
    }

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public OrderAdapter(List<Order> mObjectList)
    {
        super(mObjectList);
    }

    /**
     * Sorts newList in place before copying, so the caller sees it reordered.
     */
    public void replaceAll(List<Order> newList)
    {
        mObjectList.clear();
        Collections.sort(newList);
        mObjectList.addAll(newList);
        notifyDataSetChanged();
    }

    public void addAll(List<Order> newList)
    {
        mObjectList.addAll(newList);
        Collections.sort(mObjectList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;

        if (view == null)
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_order, null);
            holder = new ViewHolder();

            holder.llTradno = view.findViewById(R.id.adapter_ll_order_tradeno);
            holder.llTradtime = view.findViewById(R.id.adapter_ll_order_tradetime);
            holder.llSaler = view.findViewById(R.id.adapter_ll_order_saler);
            holder.tvCreateTime = view.findViewById(R.id.adapter_tv_order_createtime);
            holder.tvCredit = view.findViewById(R.id.adapter_tv_order_summary);
            holder.tvSaler = view.findViewById(R.id.adapter_tv_order_saler);
            holder.tvSum = view.findViewById(R.id.adapter_tv_order_sum);
            holder.tvTradno = view.findViewById(R.id.adapter_tv_order_tradno);
            holder.tvTradtime = view.findViewById(R.id.adapter_tv_order_tradetime);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        Order order = mObjectList.get(position);

        // Trade number and trade time are shown or hidden together. They are set in both branches
        // because a recycled row may carry the state of an earlier order.
        if (TextUtils.isEmpty(order.getTradeNo()))
        {
            holder.llTradno.setVisibility(View.GONE);
            holder.llTradtime.setVisibility(View.GONE);
        }
        else
        {
            holder.llTradno.setVisibility(View.VISIBLE);
            holder.llTradtime.setVisibility(View.VISIBLE);
            holder.tvTradno.setText(order.getTradeNo());
            // loseDate fills the trade-time field; an empty value leaves it blank, and a
            // non-numeric one throws NumberFormatException.
            holder.tvTradtime.setText(TextUtils.isEmpty(order.getLoseDate()) ? "" :
                    sdf.format(new Date(Long.valueOf(order.getLoseDate()))));
        }
        holder.tvSaler.setText(order.getDealUsername());
        holder.tvCreateTime.setText(TextUtils.isEmpty(order.getCreateDate()) ? "" : sdf.format(new Date(Long
                .valueOf(order.getCreateDate()))));
        holder.tvCredit.setText(MyApp.getDisplayPoints(order.getCredits()) + " M");

        // Example: price "0.0000035" × 1000 × 1000 is about 3.5, rounded half up to 2 decimals.
        // The total is getMoney shown unchanged, not recomputed from price and credits.
        float price = Float.valueOf(order.getPrice()) * 1000 * 1000;
        price = (new BigDecimal(price)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        holder.tvSum.setText("￥  " + order.getMoney() + " ( " + price + " 元/M)");

        return view;
    }

}
