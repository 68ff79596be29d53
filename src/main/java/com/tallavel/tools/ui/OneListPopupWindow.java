/*
 * A popup window wrapping one ListView whose row layouts, view holders, binding, clicks and paged
 * downloads are delegated from the inner MyListViewAdapter back to overridable methods of the
 * popup. initView inflates the layout, hides the progress bar and text, creates the adapter
 * through setList and sets size, focus and outside touch. Subclasses override inflateListItemView,
 * instantListViewHolder, onListGetView, onListItemClick and onListDownload to supply rows,
 * holders, binding, click handling and data. A row click runs onListItemClick and then dismisses
 * the popup.
 */
package com.tallavel.tools.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

public class OneListPopupWindow extends PopupWindow {

	private LayoutInflater	mInflater;
	private Context			mContext;
	private LinearLayout	mLayout;
	private ProgressBar		mProgressBar;
	private TextView		mText;
	public ListView			mListView;
	public MyListViewAdapter	mAdapter;
	/**
	 * When false, setViews attaches a click listener to each ViewHolderItti row's mIttiLayout,
	 * which calls onListItemClick with id 0 and then dismisses the popup.
	 */
	private boolean			mIsItemClickable	= true;

	public OneListPopupWindow(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// No initial list and a wrap-content width; data can be supplied later through setList.
		initView(null, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public OneListPopupWindow(Context context, List<Object> list, int width) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView(list, width);
	}

	public void setIsItemClickable(boolean clickable) {
		mIsItemClickable = clickable;
	}

	private void initView(List<Object> list, int width) {
		// Inflated without a parent because it becomes the popup's content view below rather than
		// a child of another view.
		mLayout = (LinearLayout) mInflater.inflate(R.layout.popupwindow_one_list, null);
		mProgressBar = mLayout.findViewById(R.id.pol_progressbar);
		mProgressBar.setVisibility(View.GONE);
		mText = mLayout.findViewById(R.id.pol_text);
		mText.setVisibility(View.GONE);
		mListView = mLayout.findViewById(R.id.pol_list);
		// mAdapter is still null here, so this first call creates the adapter and binds it to
		// mListView.
		setList(list);
		setContentView(mLayout);
		setWidth(width);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Focus lets the popup's content receive key events, which the menu-key handling in
		// setKeyMenuDismiss depends on.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/**
	 * 当点击menu键时dismiss()
	 */
	public void setKeyMenuDismiss() {
		// The content view must be focusable in touch mode to get key events; only the first MENU
		// key-down (repeat count 0) is consumed, and any other key returns false so it passes on.
		this.getContentView().setFocusableInTouchMode(true);
		this.getContentView().setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						&& (event.getRepeatCount() == 0)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					// 为了弹出menu时,能点击menu按钮dismiss()
					if (isShowing()) {
						dismiss();
						return true;
					}
				}
				return false;
			}
		});

	}

	/**
	 * 重新设置mList数据[加入数据]
	 * @param list
	 */
	public void setList(List<Object> list) {
		// The first call, from initView, builds and attaches the adapter; later calls swap the
		// list on the existing adapter and notify the ListView so it redraws.
		if (mAdapter == null) {
			mAdapter = new MyListViewAdapter(mListView);
			mAdapter.setList(list);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setList(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	/* call-back method */
	public View inflateListItemView(LayoutInflater inflater, int position, View convertView, final ViewGroup parent) {
		// Default row layout; attachToRoot is false so the ListView adds the row itself.
		return inflater.inflate(R.layout.item_icon_text_text_icon, parent, false);
	}

	/* call-back method */
	public ViewHolder instantListViewHolder(int position, View converView, ViewGroup parent) {
		// The default holder type is the one setViews checks for before hiding the icon,
		// description and right icon.
		return new ViewHolderItti();
	}

	/* call-back method */
	public void onListGetView(Object item, ViewHolder viewHolder, int position, View convertView, ViewGroup parent) {
	}

	/* call-back method */
	public void onListItemClick(Object item, ViewHolder viewHolder, AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Default returns null; subclasses that enable setDownloadCallBack override this to fetch the
	 * items for the given range, reached through the adapter's download method.
	 */
	public List<Object> onListDownload(int startPosition, int endPosition) throws MyException {
		return null;
	}

	/**
	 * 设置下载回调
	 */
	public void setDownloadCallBack(boolean downloadOneTime) {
		// Call only after construction, since mAdapter is created in initView. The list is gone
		// while loading, and the adapter also listens for scrolls to trigger loading.
		mAdapter.setDownloadCallBack(mAdapter, mProgressBar, mListView, View.GONE, downloadOneTime);
		mListView.setOnScrollListener(mAdapter);
	}

	public class MyListViewAdapter extends ListViewAdapter implements AdapterView.OnItemClickListener,
			ListViewDownloadCallBack {

		/**
		 * Registers the adapter as the list's item-click listener, so list clicks reach this
		 * adapter.
		 */
		public MyListViewAdapter(ListView listView) {
			super(listView);
			listView.setOnItemClickListener(this);
		}

		@Override
		public View inflateItemView(LayoutInflater inflater, int position,
				View convertView, ViewGroup parent) {
			return OneListPopupWindow.this.inflateListItemView(inflater, position, convertView, parent);
		}

		@Override
		public ViewHolder instantViewHolder(int position, View converView,
				ViewGroup parent) {
			return OneListPopupWindow.this.instantListViewHolder(position, converView, parent);
		}

		@Override
		public View setViews(final Object item, final ViewHolder viewHolder,
				final int position, final View convertView, final ViewGroup parent) {
			
			// Only holders of the ViewHolderItti type get these defaults; any other holder goes
			// straight to onListGetView.
			if (viewHolder instanceof ViewHolderItti) {
				final ViewHolderItti holder = (ViewHolderItti) viewHolder;
				holder.mIcon.setVisibility(View.GONE);
				holder.mDescription.setVisibility(View.GONE);
				holder.mIconRight.setVisibility(View.GONE);
				// 如果是不可点击则由此处进行click监听
				if (!mIsItemClickable) {
					holder.mIttiLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OneListPopupWindow.this.onListItemClick(item, viewHolder, (AdapterView<?>) parent,
									convertView, position, 0);
							OneListPopupWindow.this.dismiss();
						}
					});
				}
			}
			// Runs after the defaults above, so a subclass can show again any view hidden here
			// before the base class finishes the row.
			OneListPopupWindow.this.onListGetView(item, viewHolder, position, convertView, parent);
			return super.setViews(item, viewHolder, position, convertView, parent);
		}

		/**
		 * Takes the clicked item and its holder along with the usual click arguments, then
		 * forwards them to the popup.
		 */
		public void onItemClick(Object item, ViewHolder viewHolder,
				AdapterView<?> parent, View view, int position, long id) {
			// The subclass handler runs first and the popup closes afterwards, so the handler
			// still sees the popup showing.
			OneListPopupWindow.this.onListItemClick(item, viewHolder, parent, view, position, id);
			OneListPopupWindow.this.dismiss();
		}

		@Override
		public List<Object> download(int startPosition, int endPosition) throws MyException {
			return OneListPopupWindow.this.onListDownload(startPosition, endPosition);
		}

	}
}
