/*
 * Base list screen under a title bar: inflates list_with_title, looks up the ListView, and builds
 * an adapter fed by getDataList. Order matters: initView sets mListView, initData builds mAdapter
 * around it, refreshViewWhenInit attaches the adapter. Subclasses override getDataList to supply
 * rows and instantAdapter to change row layouts.
 */
package com.tallavel.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.tallavel.adapter.AbsHeadFootListViewAdapter;
import com.tallavel.adapter.AbsListViewAdapter;
import com.tallavel.lib.R;
import com.tallavel.ui.ViewHolder.ViewHolderItti;
import com.symeto.lib.tools.ViewHolder;
import com.symeto.lib.view.ReboundListView;

import java.util.List;

/**
 * 列表（头是TitleFragment）
 */
public class ListTitleFragment extends TitleFragment {

	// ////////////////////////////////////////////////////////////
	// 视图
	protected AbsListView mListView;

	// ////////////////////////////////////////////////////////////
	// 变量
	// 全局
	protected AbsListViewAdapter mAdapter;

	// ////////////////////////////////////////////////////////////
	// override
	@Override
	public View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.list_with_title, null);

	}

	public void initListView(View v) {
		// Subclasses that use another layout may reassign mListView after this runs, as the grid
		// subclass does.
		mListView = (ListView) v.findViewById(R.id.listview);
	}

	@Override
	public void initView(LayoutInflater inflater, View v) {
		super.initView(inflater, v);

		initListView(v);
	}

	public AbsListViewAdapter instantAdapter() {
		// mListView must already be set; LtfAdapter registers click listeners on it in its
		// constructor.
		return new LtfAdapter(mListView);
	}

	@Override
	public void initData() {
		super.initData();

		// 设置适配器
		mAdapter = instantAdapter();
		mAdapter.setList(getDataList());
	}

	@Override
	public void refreshViewWhenInit() {
		super.refreshViewWhenInit();

		// The adapter is attached only when the view is a ReboundListView; other view types set it
		// in their own override.
		if (mListView instanceof ReboundListView) {
			((ListView) mListView).setAdapter(mAdapter);
		}
	}

	/**
	 * 通知listView将结果列表更新到界面上
	 */
	public void refreshListView() {
		// Re-reads the list each time, so subclasses that build a new list in getDataList get it
		// picked up.
		mAdapter.setList(getDataList());
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 返回结果列表
	 */
	public List<Object> getDataList() {
		// Default yields no rows; subclasses override it.
		return null;
	}

	// ////////////////////////////////////////////////////////////
	// 内部Cass

	/**
	 * 业务Adapter
	 */
	public class LtfAdapter extends AbsHeadFootListViewAdapter {

		public LtfAdapter(AbsListView absListView) {
			super(absListView);

			// The adapter itself handles item clicks and long clicks for the view it wraps.
			absListView.setOnItemClickListener(this);
			absListView.setOnItemLongClickListener(this);
		}

		@Override
		public View inflateDataView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
			return inflater.inflate(R.layout.item_icon_text_text_icon, parent, false);
		}

		@Override
		public ViewHolder instantDataViewHolder(int position, View convertView, ViewGroup parent) {
			return new ViewHolderItti();
		}

	}
}
