/*
 * Adds a grid mode to the title-bar list screen: when mMode is MODE_GRID it inflates a grid
 * layout, swaps mListView for the GridView and sizes each photo cell from the screen width and the
 * column count. The column count is kept in shared preferences under this fragment's runtime class
 * name and restored in initView. The "缩放图标" dropdown entry cycles it through switchSize. The inner
 * adapter checks whether mListView is a GridView to pick the photo item layout and holder;
 * otherwise it defers to the plain list adapter.
 */
package com.tallavel.ui.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.tallavel.adapter.AbsListViewAdapter;
import com.tallavel.lib.R;
import com.tallavel.tools.TitleMenuItem;
import com.tallavel.ui.ViewHolder.ViewHolderIit;
import com.symeto.lib.tools.SharedPreferencesHelper;
import com.symeto.lib.tools.ViewHolder;

/**
 * 整合ListFragment和GridFragment的功能
 */
public class ListGridTitleFragment extends ListTitleFragment {

	public final static int MODE_LIST = 0;
	public final static int MODE_GRID = 1;

	/**
	 * Upper bound of the column cycle in switchSize; with 3 the count moves 1 → 3 → 2 → 1.
	 */
	public static int MAX_GRID_COLUMN_NUM = 3;// 最大列数
	public static int DEFAULT_GRID_COLUMN_NUM = 2;// 缺省列数

	// 参数
	public int mMode = MODE_GRID;

	// 其他
	public int mGridColumnNum = DEFAULT_GRID_COLUMN_NUM;
	public int mPhotoWidth = 200;
	public int mPhotoHeight = 200;

	/**
	 * Uses getClass() rather than the declaring class, so each subclass keeps its own stored
	 * column count.
	 */
	public String mColumnNumPrefName = this.getClass().getName();

	// ////////////////////////////////////////////////////////////
	// getter setter
	public int setMode(int mode) {
		return mMode = mode;
	}

	// ////////////////////////////////////////////////////////////
	// override
	@Override
	public void getData(Intent intent) {
		super.getData(intent);
		if (intent != null) {
			// Grid is the default when the intent carries no "mMode" extra; this runs from
			// MyFragment.onCreate, before inflateView reads the mode.
			mMode = intent.getIntExtra("mMode", MODE_GRID);

		}
	}

	@Override
	public View inflateView(LayoutInflater inflater) {
		// setMode returns the value it assigns, so this only tests the current mode.
		return setMode(mMode) == MODE_GRID ? inflater.inflate(//
				R.layout.grid_with_title, null)//
				: super.inflateView(inflater);
	}

	@Override
	public void initView(LayoutInflater inflater, View v) {
		super.initView(inflater, v);
		if (mMode == MODE_GRID) {
			// After super.initView has looked up the list view, the grid from grid_with_title
			// replaces it; setGridColumnNum below needs this reference to apply the column count.
			mListView = (GridView) v.findViewById(R.id.gridview);
			// Falls back to DEFAULT_GRID_COLUMN_NUM the first time this class's key is read.
			mGridColumnNum = SharedPreferencesHelper.getInt(
					getActivity(),
					mColumnNumPrefName,
					DEFAULT_GRID_COLUMN_NUM);
			setGridColumnNum(mGridColumnNum);

		}
	}

	@Override
	public void refreshViewWhenInit() {
		super.refreshViewWhenInit();
		if (mListView instanceof GridView) {
			((GridView) mListView).setAdapter(mAdapter);
		}
	}

	@Override
	public void initData() {
		// mListView is set by initView, which runs before initData, so the resize entry only
		// appears in grid mode; it is added before super.initData builds the adapter.
		if (mListView instanceof GridView) {
			addDropdownMenu(//
					new String[] {
							"缩放图标"
					},//
					new int[] {
							R.drawable.changsize
					});
		}
		super.initData();
	}

	@Override
	public void onMenuItemClicked(TitleMenuItem titleMenuItem) {
		// Stores and applies a new column count, then notifies the adapter so setViews re-applies
		// the new photo size to every visible cell.
		if (titleMenuItem.mName.equals("缩放图标")) {
			switchSize();
			mAdapter.notifyDataSetChanged();
		}

		super.onMenuItemClicked(titleMenuItem);
	}

	public void setPhotoHeight(int height) {
		mPhotoHeight = height;
	}

	// ////////////////////////////////////////////////////////////
	// 业务func
	public void switchSize() {
		int columnNum = SharedPreferencesHelper.getInt(
				getActivity(),
				mColumnNumPrefName,
				DEFAULT_GRID_COLUMN_NUM);

		// Trace with MAX 3: stored 2 gives (3 % 3) + 1 = 1, then 1 gives 3, then 3 gives 2, so the
		// default 2 shrinks to 1 column first.
		columnNum = (columnNum + 1) % MAX_GRID_COLUMN_NUM + 1;// 结果在1..MAX_GRID_COLUMN_NUM之间循环
		SharedPreferencesHelper.saveInt(getActivity(), mColumnNumPrefName, columnNum);
		setGridColumnNum(columnNum);
	}

	public int setGridColumnNum(int columnNum) {
		mGridColumnNum = columnNum;
		if (columnNum > 0) {
			// Each cell gets 80% of the display width split by the column count, e.g. 1080 px over
			// 3 columns gives 288 px, and the height is made equal so cells are square; a count of
			// 0 or less only updates the field.
			mPhotoWidth = (int) Math.round(//
					getActivity().getWindowManager()//
							.getDefaultDisplay()//
							.getWidth() * 0.8 / columnNum);
			mPhotoHeight = mPhotoWidth;

			if (mListView != null) {
				if (mListView instanceof GridView) {
					((GridView) mListView).setNumColumns(columnNum);
				}
			}
		}
		return columnNum;
	}

	@Override
	public AbsListViewAdapter instantAdapter() {
		// Called from ListTitleFragment.initData, after mListView has been replaced, so the
		// adapter attaches to the grid in grid mode.
		return new LgtfAdapter(mListView);
	}

	// ////////////////////////////////////////////////////////////
	// 内部Cass
	/**
	 * LgtfAdapter
	 */
	public class LgtfAdapter extends LtfAdapter {

		public LgtfAdapter(AbsListView absListView) {
			super(absListView);
		}

		@Override
		public View inflateDataView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
			// The item layout choice follows the view's runtime type, not mMode.
			return ListGridTitleFragment.this.mListView instanceof GridView ? inflater.inflate(//
					R.layout.item_photo_text, parent, false)//
					: super.inflateDataView(inflater, position, convertView, parent);
		}

		@Override
		public ViewHolder instantDataViewHolder(int position, View convertView, ViewGroup parent) {
			return ListGridTitleFragment.this.mListView instanceof GridView ? new ViewHolderIit() //
					: super.instantDataViewHolder(position, convertView, parent);
		}

		@Override
		public View setViews(Object data, ViewHolder holder, int position, View convertView, ViewGroup parent) {
			if (ListGridTitleFragment.this.mListView instanceof GridView) {
				// Pushes the current cell size from setGridColumnNum into each grid holder before
				// the base class binds the data.
				holder.setViewSize(ListGridTitleFragment.this.mPhotoWidth, ListGridTitleFragment.this.mPhotoHeight,
						1003, true);
			}

			return super.setViews(data, holder, position, convertView, parent);
		}

	}
}
