/*
 * Shows a popup window holding two ListViews, each backed by an inner adapter that passes item
 * inflation, holder creation, row binding, clicks and paged downloads to overridable hook methods
 * on the window. The default hooks inflate item_icon_text_text_icon with a ViewHolderItti, do
 * nothing on clicks and return null from downloads, so a subclass overrides them to supply
 * content. The constructor builds the whole layout, creates both adapters and makes the popup
 * focusable and dismissable by outside touches. The left list remembers its last clicked row as
 * the selected one; clicking a right row runs its hook and then closes the popup. Paged
 * downloading is off until setLeftDownloadCallBack or setRightDownloadCallBack is called after
 * construction.
 */
package com.tallavel.tools.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallavel.adapter.ListViewAdapter;
import com.tallavel.lib.R;
import com.tallavel.tools.ListViewDownloadCallBack;
import com.tallavel.ui.ViewHolder.ViewHolderItti;
import com.symeto.lib.exception.MyException;
import com.symeto.lib.tools.ViewHolder;

import java.util.List;

/**
 * 两个listview的popupWindow
 */
public class TwoListPopupWindow extends PopupWindow {
	// 根 View
	private LinearLayout mLayout;

	/**
	 * The left adapter is created by the first setLeftList call and reused on later calls; the
	 * right adapter is created once in initView.
	 */
	public LeftListViewAdapter mAdapterLeft;
	public RightListViewAdapter mAdapterRight;
	private ListView mListViewLeft;
	private ListView mListViewRight;

	/**
	 * Both bars start hidden and are only handed to an adapter by the matching
	 * set...DownloadCallBack method.
	 */
	private ProgressBar mProgressBarLeft;
	private ProgressBar mProgressBarRight;

	private LayoutInflater mInflater;
	private Context mContext;

	/**
	 * Both labels are hidden during initView.
	 */
	private TextView mTextLeft;
	private TextView mTextRight;

	/**
	 * Registers itself as its list's click and long-click listener on construction, and remembers
	 * the last clicked row so each row binding can be told whether it is selected.
	 */
	public class LeftListViewAdapter extends ListViewAdapter implements
			AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
			ListViewDownloadCallBack {

		/**
		 * Starts at 0, so the first row is reported as selected before any click; setLeftList does
		 * not reset it when the data changes.
		 */
		public int mSelectPosition = 0;

		public LeftListViewAdapter(ListView listview) {
			super(listview);
			listview.setOnItemClickListener(this);
			listview.setOnItemLongClickListener(this);
		}

		@Override
		public View inflateItemView(LayoutInflater layoutInflater,
				int position, View convertView, ViewGroup parent) {
			return inflateLeftListItemView(layoutInflater, position,
					convertView, parent);
		}

		@Override
		public ViewHolder instantViewHolder(int position, View convertView,
				ViewGroup parent) {
			return instantLeftViewHolder(position, convertView, parent);
		}

		@Override
		public View setViews(Object object, ViewHolder vh, int position,
				View convertView, ViewGroup parent) {
			// The three ViewHolderItti parts are hidden before the hook runs, so an override of
			// onLeftListGetView can show them again; the superclass setViews runs last.
			if (vh instanceof ViewHolderItti) {
				ViewHolderItti vhi = (ViewHolderItti) vh;
				vhi.mIcon.setVisibility(View.GONE);
				vhi.mDescription.setVisibility(View.GONE);
				vhi.mIconRight.setVisibility(View.GONE);
			}

			// isSelected is true only for the row equal to mSelectPosition: after a click on row
			// 2, row 2 gets true and every other row gets false.
			onLeftListGetView(mSelectPosition == position, object, vh,
					position, convertView, parent);
			return super.setViews(object, vh, position, convertView, parent);
		}

		@Override
		public void onItemClick(Object object, ViewHolder viewHolder,
				AdapterView<?> parentView, View view, int position, long id) {
			// notifyDataSetChanged runs after the hook and rebinds all rows, which moves the
			// selected mark from the previous row to this one.
			mSelectPosition = position;
			onLeftListItemClick(object, viewHolder, parentView, view, position, id);
			notifyDataSetChanged();
		}

		@Override
		public boolean onItemLongClick(Object object, ViewHolder viewHolder,
				AdapterView<?> parentView, View view, int position, long id) {
			// The hook's return decides whether the long click is consumed; the default false
			// leaves it unconsumed.
			return onLeftListItemLongClick(object, viewHolder, parentView, view,
					position, id);
		}

		@Override
		public List<Object> download(int startPosition, int endPosition)
				throws MyException {
			return onLeftListDownload(startPosition, endPosition);
		}

	}

	/**
	 * 设置左边listview的回调
	 * 
	 * @param downloadOneTime 是否只下载一次
	 */
	public void setLeftDownloadCallBack(boolean downloadOneTime) {
		// The adapter is passed as its own download callback together with the left progress bar,
		// the list and View.GONE, then installed as the list's scroll listener. Both fields are
		// set during construction, so this may be called any time after the constructor returns.
		mAdapterLeft.setDownloadCallBack(mAdapterLeft, mProgressBarLeft,
				mListViewLeft, View.GONE, downloadOneTime);
		mListViewLeft.setOnScrollListener(mAdapterLeft);
	}

	/**
	 * Unlike the left adapter, it has no long-click handling and no selected row.
	 */
	public class RightListViewAdapter extends ListViewAdapter implements
			AdapterView.OnItemClickListener, ListViewDownloadCallBack {

		public RightListViewAdapter(ListView listview) {
			super(listview);
			listview.setOnItemClickListener(this);
		}

		@Override
		public View inflateItemView(LayoutInflater layoutInflater,
				int position, View convertView, ViewGroup parent) {
			return inflateRightListItemView(layoutInflater, position,
					convertView, parent);
		}

		@Override
		public ViewHolder instantViewHolder(int position, View convertView,
				ViewGroup parent) {
			return instantRightViewHolder(position, convertView, parent);
		}

		@Override
		public View setViews(Object object, ViewHolder viewHolder,
				int position, View convertView, ViewGroup parent) {
			if (viewHolder instanceof ViewHolderItti) {
				ViewHolderItti vhi = (ViewHolderItti) viewHolder;
				vhi.mIcon.setVisibility(View.GONE);
				vhi.mDescription.setVisibility(View.GONE);
				vhi.mIconRight.setVisibility(View.GONE);
			}

			onRightListGetView(object, viewHolder, position, convertView,
					parent);
			return super.setViews(object, viewHolder, position, convertView,
					parent);
		}

		@Override
		public void onItemClick(Object object, ViewHolder viewHolder,
				AdapterView<?> parentView, View view, int position, long id) {
			// The hook runs before dismiss, so it handles the clicked row while the popup is still
			// showing.
			onRightListItemClick(object, viewHolder, parentView, view, position, id);
			dismiss();
		}

		@Override
		public List<Object> download(int startPosition, int endPosition)
				throws MyException {
			return onRightListDownload(startPosition, endPosition);
		}

	}

	/**
	 * Default layout for left rows; overriding this also needs a matching holder from
	 * instantLeftViewHolder.
	 */
	public View inflateLeftListItemView(LayoutInflater layoutInflater,
			int position, View convertView, ViewGroup parent) {
		return layoutInflater.inflate(R.layout.item_icon_text_text_icon, parent,
				false);
	}

	/**
	 * 实例化左边list holder，用 {@link ViewHolderItti}
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public ViewHolder instantLeftViewHolder(int position, View convertView,
			ViewGroup parent) {
		return new ViewHolderItti();
	}

	/**
	 * Empty default; isSelected is true only for the row at the adapter's mSelectPosition.
	 */
	public void onLeftListGetView(boolean isSelected, Object object,
			ViewHolder vh, int position, View convertView, ViewGroup parent) {

	}

	public void onLeftListItemClick(Object object,
			ViewHolder viewHolder, AdapterView<?> parentView, View view, int position,
			long id) {

	}

	public boolean onLeftListItemLongClick(Object object,
			ViewHolder viewHolder, AdapterView<?> parentView, View view, int position,
			long id) {
		return false;
	}

	/**
	 * 左列表的下载回调
	 * 
	 * @param startPosition
	 * @param endPosition
	 * @return
	 * @throws MyException
	 */
	public List<Object> onLeftListDownload(int startPosition, int endPosition)
			throws MyException {
		// Default returns null, giving the left adapter no downloaded data.
		return null;
	}

	/**
	 * 设置右边列表的回调
	 * 
	 * @param downloadOneTime 是否只下载一次
	 */
	public void setRightDownloadCallBack(boolean downloadOneTime) {
		// Same wiring as setLeftDownloadCallBack, using the right progress bar and list.
		mAdapterRight.setDownloadCallBack(mAdapterRight, mProgressBarRight,
				mListViewRight, View.GONE, downloadOneTime);
		mListViewRight.setOnScrollListener(mAdapterRight);
	}

	/**
	 * Default layout for right rows, the same one the left list uses.
	 */
	public View inflateRightListItemView(LayoutInflater layoutInflater,
			int position, View convertView, ViewGroup parent) {
		return layoutInflater.inflate(R.layout.item_icon_text_text_icon, parent,
				false);
	}

	/**
	 * 实例化右边list holder，用 {@link ViewHolderItti}
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public ViewHolder instantRightViewHolder(int position, View convertView,
			ViewGroup parent) {
		return new ViewHolderItti();
	}

	public void onRightListGetView(Object object,
			ViewHolder vh, int position, View convertView, ViewGroup parent) {

	}

	public void onRightListItemClick(Object object,
			ViewHolder viewHolder, AdapterView<?> parentView, View view, int position,
			long id) {

	}

	/**
	 * 右列表的下载回调
	 * 
	 * @param startPosition
	 * @param endPosition
	 * @return
	 * @throws MyException
	 */
	public List<Object> onRightListDownload(int startPosition,
			int endPosition) throws MyException {
		// Default returns null, giving the right adapter no downloaded data.
		return null;
	}

	/**
	 * The context and inflater must be set before initView, which inflates through mInflater; this
	 * constructor starts with a null left list.
	 */
	public TwoListPopupWindow(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView(null);
	}

	public TwoListPopupWindow(Context context, List<Object> listLeft) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView(listLeft);
	}

	private void initView(List<Object> listLeft) {
		// Inflated without a parent because it becomes the popup's content view.
		mLayout = (LinearLayout) mInflater.inflate(
				R.layout.popupwindow_two_list, null);
		mProgressBarLeft = mLayout.findViewById(R.id.ptl_progressbar_left);
		mProgressBarLeft.setVisibility(View.GONE);

		mProgressBarRight = mLayout.findViewById(R.id.ptl_progressbar_right);
		mProgressBarRight.setVisibility(View.GONE);

		mTextLeft = mLayout.findViewById(R.id.ptl_text_left);
		mTextLeft.setVisibility(View.GONE);

		mTextRight = mLayout.findViewById(R.id.ptl_text_right);
		mTextRight.setVisibility(View.GONE);

		// The left ListView must be found before setLeftList, which builds its adapter on it.
		mListViewLeft = mLayout.findViewById(R.id.ptl_list_left);
		setLeftList(listLeft);
		mListViewRight = mLayout.findViewById(R.id.ptl_list_right);
		// The right adapter starts with no list here; rows come from a later setList or the
		// download callback.
		mAdapterRight = new RightListViewAdapter(mListViewRight);
		mListViewRight.setAdapter(mAdapterRight);
		setContentView(mLayout);
		// The popup takes the size of its content.
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		setFocusable(true);
		// 点击窗体外，自动消失
		setOutsideTouchable(true);
	}

	/**
	 * 设置左列表<br>
	 * 如果已实例化，则只更新列表数据
	 * 
	 * @param list
	 */
	public void setLeftList(List<Object> list) {
		// The first call, from initView, creates the adapter, sets the data and then attaches it
		// to the list; later calls only swap the data and notify. The list may be null, as the
		// one-argument constructor passes.
		if (mAdapterLeft == null) {
			mAdapterLeft = new LeftListViewAdapter(mListViewLeft);
			mAdapterLeft.setList(list);
			mListViewLeft.setAdapter(mAdapterLeft);
		} else {
			mAdapterLeft.setList(list);
			mAdapterLeft.notifyDataSetChanged();
		}
	}

}
