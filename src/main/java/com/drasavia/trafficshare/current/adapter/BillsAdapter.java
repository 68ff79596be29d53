/*
 * Shows Bills records as list rows from the adapter_bills layout, and replaceAll or addAll keep
 * them sorted by Bills' compareTo. getView derives the total and the per-M figure from the bill's
 * string price and creditsSum. Both must parse as floats, because a null or non-numeric value
 * makes Float.valueOf throw.
 */
package com.drasavia.trafficshare.current.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasavia.trafficshare.MyApp;
import com.drasavia.trafficshare.current.bean.Bills;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.coconex.trafficshare.R;

public class BillsAdapter extends SetBaseAdapter<Bills>
{
    private class ViewHolder
    {
        public TextView tvSummary;
        public TextView tvPrice;
        public TextView tvTime;
    }

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public BillsAdapter(List<Bills> mObjectList)
    {
        super(mObjectList);
    }

    /**
     * Sorts the caller's list in place before copying it in.
     */
    public void replaceAll(List<Bills> bills)
    {
        mObjectList.clear();
        Collections.sort(bills);
        mObjectList.addAll(bills);
        notifyDataSetChanged();
    }

    public void addAll(List<Bills> bills)
    {
        mObjectList.addAll(bills);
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

        Bills bill = mObjectList.get(position);
        holder.tvSummary.setText(MyApp.getDisplayPoints(bill.getCreditsSum()) + " M");
        // Example: price "0.000002" and creditsSum "1500" give a total near 0.003, rounded half up
        // to 3 decimals. Then 0.000002 × 1000 × 1000 rounded to 2 decimals gives 2.0, so the row
        // reads "￥ 0.003 ( 2.0 元/M)".
        float sum = Float.valueOf(bill.getPrice()) * Float.valueOf(bill.getCreditsSum());
        // The float is widened to its exact binary value in BigDecimal, so rounding removes float
        // noise such as 1.9999999 before display.
        sum = (new BigDecimal(sum)).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
        float price = Float.valueOf(bill.getPrice()) * 1000 * 1000;
        price = (new BigDecimal(price)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        holder.tvPrice.setText("￥ " + sum + " ( " + price + " 元/M)");
        // An empty createDate shows no time.
        holder.tvTime.setText(TextUtils.isEmpty(bill.getCreateDate()) ? "" : sdf.format(new Date(Long.valueOf(bill.getCreateDate()))));

        return view;
    }
}
