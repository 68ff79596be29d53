/*
 * Shows OrderInfo records in rows that reuse the adapter_bills layout and its billcenter view ids,
 * keeping the inherited list sorted by OrderInfo's compareTo after replaceAll or addAll.
 */
package com.drasavia.trafficshare.current.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasavia.trafficshare.current.bean.OrderInfo;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import net.coconex.trafficshare.R;

public class OrderInfoAdapter extends SetBaseAdapter<OrderInfo>
{
    private class ViewHolder
    {
        public TextView tvSummary;
        public TextView tvPrice;
        public TextView tvTime;
    }

    @SuppressWarnings("unused")
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public OrderInfoAdapter(List<OrderInfo> mObjectList)
    {
        super(mObjectList);
    }

    /**
     * Sorts the caller's list in place before copying it in.
     */
    public void replaceAll(List<OrderInfo> orderPayInfos)
    {
        mObjectList.clear();
        Collections.sort(orderPayInfos);
        mObjectList.addAll(orderPayInfos);
        notifyDataSetChanged();
    }

    /**
     * The merged list is re-sorted as a whole, so new entries interleave with existing ones.
     */
    public void addAll(List<OrderInfo> orderPayInfos)
    {
        mObjectList.addAll(orderPayInfos);
        Collections.sort(mObjectList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;

        if (view == null)
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bills, null);
            holder = new ViewHolder();

            holder.tvSummary = view.findViewById(R.id.adapter_tv_billcenter_summary);
            holder.tvPrice = view.findViewById(R.id.adapter_tv_billcenter_price);
            holder.tvTime = view.findViewById(R.id.adapter_tv_billcenter_time);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        OrderInfo order = mObjectList.get(position);

        // The bill layout's fields are repurposed: the price view shows money, the summary view
        // the notify URL and the time view the order number. All three are raw strings with no
        // formatting.
        holder.tvPrice.setText(order.getMoney());
        holder.tvSummary.setText(order.getNotify_url());
        holder.tvTime.setText(order.getOrderNo());

        return view;
    }
}
