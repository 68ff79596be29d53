/*
 * Binds the AbsListViewAdapter machinery to a ListView. Each row is built from the
 * icon-text-text-icon layout and filled through a ViewHolderItti.
 */
package com.tallavel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tallavel.lib.R;
import com.tallavel.ui.ViewHolder.ViewHolderItti;
import com.symeto.lib.tools.ViewHolder;

public class ListViewAdapter extends AbsListViewAdapter {

	public ListViewAdapter(ListView listView) {
		super(listView);
		setListView(listView);
	}

	/**
	 * Narrows the superclass setter to ListView arguments and adds nothing else.
	 */
	public void setListView(ListView listView) {
		super.setListView(listView);
	}

	@Override
	public View inflateItemView(LayoutInflater inflater, int position,
			View convertView, ViewGroup parent) {
		return inflater.inflate(R.layout.item_icon_text_text_icon, null);
	}

	@Override
	public ViewHolder instantViewHolder(int position, View convertView,
			ViewGroup parent) {
		return new ViewHolderItti();
	}

}
