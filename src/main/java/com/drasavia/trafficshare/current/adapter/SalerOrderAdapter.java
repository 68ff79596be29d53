/*
 * Shows SaleOrder records as list rows from the adapter_saleorder layout, kept sorted by
 * SaleOrder's compareTo after replaceAll or addAll. Unlike BillsAdapter, getView puts the computed
 * total and the per-M price into separate views. The total goes in tvSum as a bare number, and the
 * price gets a currency prefix.
 */
package com.drasavia.trafficshare.current.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasavia.trafficshare.MyApp;
import com.drasavia.trafficshare.current.bean.SaleOrder;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.coconex.trafficshare.R;

public class SalerOrderAdapter extends SetBaseAdapter<SaleOrder>
{
    private class ViewHolder
    {
        /** 流量总数 */
        public TextView tvCridtSum;
        /** 价格 */
        public TextView tvPrice;
        /** 日期 */
        public TextView tvTime;
        /** 总额 */
        public TextView tvSum;
    }

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public SalerOrderAdapter(List<SaleOrder> mObjectList)
    {
        super(mObjectList);
    }

    /**
     * Sorts newList in place before copying it in.
     */
    public void replaceAll(List<SaleOrder> newList)
    {
        mObjectList.clear();
        Collections.sort(newList);
        mObjectList.addAll(newList);
        notifyDataSetChanged();
    }

    public void addAll(List<SaleOrder> newList)
    {
        mObjectList.addAll(newList);
        Collections.sort(mObjectList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;

        // A recycled row already carries its ViewHolder as the tag, so the view lookups run only
        // when a new row is inflated.
        if (view == null)
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_saleorder, null);
            holder = new ViewHolder();

            holder.tvCridtSum = view.findViewById(R.id.adapter_tv_saleorder_summary);
            holder.tvPrice = view.findViewById(R.id.adapter_tv_saleorder_price);
            holder.tvTime = view.findViewById(R.id.adapter_tv_saleorder_createtime);
            holder.tvSum = view.findViewById(R.id.adapter_tv_saleorder_sum);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        SaleOrder sOrder = mObjectList.get(position);
        holder.tvCridtSum.setText(MyApp.getDisplayPoints(sOrder.getCreditsSum()) + " M");
        // Float.valueOf throws for a null or non-numeric price or creditsSum. Example: price
        // "0.000004" with creditsSum "2500" gives about 0.01, which is rounded half up to 3
        // decimals and shown as "0.01".
        float sum = Float.valueOf(sOrder.getPrice()) * Float.valueOf(sOrder.getCreditsSum());
        sum = (new BigDecimal(sum)).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
        holder.tvSum.setText(sum + "");
        // Example: 0.000004 × 1000 × 1000 is about 4.0 after rounding to 2 decimals, giving "￥ 4.0
        // 元/M".
        float price = Float.valueOf(sOrder.getPrice()) * 1000 * 1000;
        price = (new BigDecimal(price)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        holder.tvPrice.setText("￥ " + price + " 元/M");
        // An empty createDate shows no time.
        holder.tvTime.setText(TextUtils.isEmpty(sOrder.getCreateDate()) ? "" : sdf.format(new Date(Long.valueOf(sOrder.getCreateDate()))));
        return view;
    }
}
