/*
 * Supplies the count, item and id callbacks of a BaseAdapter from a list it holds by reference,
 * leaving row views to subclasses.
 */
package com.drasavia.trafficshare.current.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a list the subclass shares with its owner.
 */
public abstract class SetBaseAdapter<T> extends BaseAdapter
{
    /**
     * The very list the owner passed in, so the owner's edits show up after notifyDataSetChanged.
     */
    protected List<T> mObjectList;

    public SetBaseAdapter(List<T> mObjectList)
    {
        this.mObjectList = mObjectList;
    }

    public void clear()
    {
        mObjectList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mObjectList.size();
    }

    @Override
    public T getItem(int position)
    {
        return mObjectList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position is the id, so ids shift when items are added or removed ahead of a row.
        return position;
    }
}
