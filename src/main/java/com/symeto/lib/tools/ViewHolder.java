/*
 * Serves as the base class for list-row holders. setParent records the adapter, the parent view
 * and that view's context. The other hooks are empty defaults for subclasses to override, and
 * onItemLongClicked returns false unless overridden.
 */
package com.symeto.lib.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class ViewHolder {
    public Context mContext;
    public BaseAdapter mAdapter;
    public ViewGroup mParent;

    public void setViewSize(int w, int h, int count, boolean wOrh) {

    }

    public boolean onItemLongClicked(Object holder, int position) {
        return false;
    }

    public void onItemClicked(Object holder, int position) {

    }

    /**
     * parent must be non-null, because its context is read at once.
     */
    public void setParent(BaseAdapter adapter, ViewGroup parent) {
        mAdapter = adapter;
        mParent = parent;
        mContext = parent.getContext();
    }

    public void findViews(View convertView) {

    }

    public void setViews(Object holder, int position) {

    }

    public void init() {

    }
}
