/*
 * Shows Apply records as list rows built from the adapter_apply layout. replaceAll and addAll keep
 * the inherited mObjectList sorted by Apply's compareTo and then call notifyDataSetChanged.
 * getView reads the item at each position from that list and reuses recycled rows through a
 * ViewHolder stored as the view's tag.
 */
package com.drasavia.trafficshare.current.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasavia.trafficshare.current.bean.Apply;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.coconex.trafficshare.R;

public class ApplyAdapter extends SetBaseAdapter<Apply>
{
    private class ViewHolder
    {
        public TextView tvApplyCreateTime;
        public TextView tvApplyNo;
        public TextView tvApplyName;
        public TextView tvApplyEmail;
        public TextView tvApplyTotal;
    }

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ApplyAdapter(List<Apply> mObjectList)
    {
        super(mObjectList);
    }

    /**
     * Sorts the caller's list in place before copying it, so newList is reordered as a side
     * effect.
     */
    public void replaceAll(List<Apply> newList)
    {
        mObjectList.clear();
        Collections.sort(newList);
        mObjectList.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * Sorts the whole merged list rather than only the new items, so appended entries land in
     * their ordered place among the existing ones.
     */
    public void addAll(List<Apply> newList)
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
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_apply, null);
            holder = new ViewHolder();

            holder.tvApplyCreateTime = view.findViewById(R.id.adapter_tv_apply_createtime);
            holder.tvApplyNo = view.findViewById(R.id.adapter_tv_apply_applyno);
            holder.tvApplyName = view.findViewById(R.id.adapter_tv_apply_username);
            holder.tvApplyEmail = view.findViewById(R.id.adapter_tv_apply_email);
            holder.tvApplyTotal = view.findViewById(R.id.adapter_tv_apply_money);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        Apply apply = mObjectList.get(position);

        // createDate holds epoch milliseconds as a string; a non-numeric value makes Long.valueOf
        // throw NumberFormatException.
        holder.tvApplyCreateTime.setText(TextUtils.isEmpty(apply.getCreateDate()) ? "" : sdf.format(new Date(Long
                .valueOf(apply.getCreateDate()))));

        // Visibility is set in both branches because a recycled row may still be hidden from an
        // earlier item that had no applyNo.
        if (TextUtils.isEmpty(apply.getApplyNo()))
        {
            holder.tvApplyNo.setVisibility(View.GONE);
        }
        else
        {
            holder.tvApplyNo.setVisibility(View.VISIBLE);
            holder.tvApplyNo.setText(apply.getApplyNo());
        }

        holder.tvApplyName.setText(apply.getName());
        holder.tvApplyEmail.setText(apply.getEmail());
        holder.tvApplyTotal.setText(apply.getTotal());

        return view;
    }

}
