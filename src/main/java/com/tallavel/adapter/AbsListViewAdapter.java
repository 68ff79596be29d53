/*
 * Base adapter for a ListView or GridView. It also acts as its scroll, click and long-click
 * listener and can page data in from a ListViewDownloadCallBack. getView inflates a row only when
 * no recycled view exists and keeps one ViewHolder per row in the view's tag. It hands each item
 * first to that holder and then to the overridable setViews hook. Paging starts from onScroll:
 * near the end of the list, a background thread asks the callback for the next range and posts the
 * result back through mHandler. mCurrentTag is bumped by setList, every refresh method and each
 * new download, and a result is applied only if the tag still matches.
 */
package com.tallavel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.tallavel.tools.ListViewDownloadCallBack;
import com.symeto.lib.exception.MyDebugException;
import com.symeto.lib.exception.MyException;
import com.symeto.lib.exception.MyMessageException;
import com.symeto.lib.network.NetworkUtil;
import com.symeto.lib.tools.MyHandler;
import com.symeto.lib.tools.MyToast;
import com.symeto.lib.tools.ViewHolder;

import java.util.Date;
import java.util.List;

/**
 * ListView和GridView的接口<br>
 * 1.在构造函数或者setListView中传入ListView，并且将自身设置到上面<br>
 * 2.重写inflateItemView、instantViewHolder、setViews填充View和设置View的值，<br>
 * 	ListView、GridView页会调用ViewHolder.findViews()和ViewHolder.setViews()<br>
 * 2.需要下载功能时调用setDownloadCallBack()并且实现ListViewDownloadCallBack接口<br>
 */
public class AbsListViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	//--------------------------------设置--------------------------------//
	protected AbsListView		mAbsListView;			//ListView或者GridView
	/**
	 * Taken from the list view. It is used for the inflater, the network check and toasts.
	 */
	protected Context					mContext;					//ListView或者GridView的上下文
	
	protected LayoutInflater	mInflater;				//ListView或者GridView的LayoutInflater
	
	/**
	 * Stays null until setList, addList or the first download supplies a list. Each reader here
	 * checks for null.
	 */
	protected List<Object>	mList;						//加载的数据
	
	public AbsListViewAdapter(AbsListView absListView) {
		// setListView reads the view's context at once, so the constructor needs a non-null list
		// view.
		setListView(absListView);
	}
	
	/**
	 * 设置ListView或者GridView<br>
	 * 如果要添加下载功能必须实现此方法，并且在此实现的最后调用setListView()<br>
	 * 
	 * @param absListView			ListView或者GridView
	 */
	public void setListView(AbsListView absListView) {
		mAbsListView = absListView;
		mContext = mAbsListView.getContext();
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * 设置List，在下载多页加载的情况下请确保不会把前面加载的List置为null<br>
	 * 如果要添加下载功能必须实现此方法，并且在此实现的最后调用setList()<br>
	 * 
	 * @param list				要设置的List
	 */
	public void setList(List<Object> list) {
		mList = list;
		// refreshIndex bumps the tag, so a download still in flight is discarded and the next page
		// starts at the new size.
		refreshIndex();
	}
	
	/**
	 * 在List后添加List<br>
	 * 
	 * @param list				添加的List
	 */
	public void addList(List<Object> list){
		if(list!=null){
			// The first non-null list becomes mList itself, and later lists are appended into it.
			// A null argument is ignored.
			if(mList==null)setList(list);
			else {
				mList.addAll(list);
				refreshIndex();
			}
		}
	}
	
	/**
	 * 获取加载的数据
	 * 
	 * @return 加载的List
	 */
	public List<Object> getList(){
		return mList;
	}
	
	
	//--------------------------------下载方法--------------------------------//
	protected ListViewDownloadCallBack 	mDownloadCallBack;			//下载数据回调接口
	protected View											mShowWhenDownloading;		//下载中显示的控件
	protected View											mHideWhenDownloading;		//下载中隐藏的控件
	/**
	 * Used both to hide mHideWhenDownloading while a download runs and to hide
	 * mShowWhenDownloading once it finishes.
	 */
	protected int												mViewHideCode = View.GONE;	//mHideWhenDownloading的隐藏方式
	/**
	 * When true, the first applied result sets mIsEnd, so no further page is requested.
	 */
	protected boolean										mIsDownloadOneTime = false;	//是否是一次性返回所有数据
	
	/**
	 * 添加下载功能<br>
	 * 
	 * @param downloadCallBack		下载数据回调接口
	 * @param showWhenDownloading	下载中显示的控件
	 * @param hideWhenDownloading	下载中隐藏的控件
	 * @param viewHideCode		mHideWhenDownloading的隐藏模式，默认是View.GONE
	 * @param isDownloadOneTime	是否是一次加载完成
	 */
	public void setDownloadCallBack(ListViewDownloadCallBack downloadCallBack, View showWhenDownloading,
			View hideWhenDownloading, int viewHideCode, boolean isDownloadOneTime){
		mDownloadCallBack = downloadCallBack;
		mShowWhenDownloading = showWhenDownloading;
		mHideWhenDownloading = hideWhenDownloading;
		mViewHideCode = viewHideCode;
		mIsDownloadOneTime = isDownloadOneTime;
	}
	
	
	//--------------------------------设置View--------------------------------//
	@Override
	public int getCount() {
		return getDataCount();
	}
	
	/**
	 * 获取数据总数
	 * 
	 * @return mList的数据，如果mList为null则返回0
	 */
	public int getDataCount(){
		return mList == null ? 0 : mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * inflate出来的View将会填充到ListView和GridView中
	 * 
	 * @param inflater		LayoutInflater
	 * @param position		位置
	 * @param convertView	如果想重用convertView则直接返回此convertView，否则返回自己new出来的View
	 * @param parent		Parent
	 * @return 返回填充的View
	 */
	public View inflateItemView(LayoutInflater inflater, int position, View convertView, ViewGroup parent){
		return convertView;
	}
	
	/**
	 * 实例化ViewHolder
	 * 
	 * @param position		位置
	 * @param convertView	convetView
	 * @param parent		Parent
	 * @return 返回实例化的ViewHolder，在子类中请new出自己的对应的ViewHolder<br>返回null时不会做任何操作
	 */
	public ViewHolder instantViewHolder(int position, View convertView, ViewGroup parent){
		return new ViewHolder();
	}
	
	/**
	 * 设置View的值<br>
	 * 此方法会在getView最后调用，直接在子类中实现对应的View的值的设置操作即可<br>
	 * 注意如果使用了ViewHolder重用了View请在此重置值为默认值<br>
	 * 
	 * @param obj			数据Obj
	 * @param helper		实例化的ViewHolder
	 * @param position		位置
	 * @param convertView	convertView
	 * @param parent		parent
	 * 
	 * @return 返回设置后的convetView
	 */
	public View setViews(Object obj, ViewHolder helper, int position, View convertView, ViewGroup parent){
		return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row comes from inflateItemView, and a null there returns null with no holder. A
		// recycled row brings its holder in its tag. A holder is built, given its views and stored
		// in the tag only when none is found.
		ViewHolder helper = null;
		if(convertView == null){
			convertView = inflateItemView(mInflater, position, convertView, parent);
			if(convertView == null)return convertView;
		}else{
			helper = (ViewHolder) convertView.getTag();
		}
		
		if(helper == null){
			helper = instantViewHolder(position, convertView, parent);
			if(helper == null)return convertView;
			
			helper.findViews(convertView);
			helper.setParent(this, parent);
			convertView.setTag(helper);
		}
		
		// Runs before every bind, including recycled rows. A null item skips both setViews calls.
		helper.init();
		Object obj = getItem(position);
		if(obj == null)return convertView;
		// The holder's own setViews runs first. The adapter's overridable setViews runs second,
		// and its return value becomes the row.
		helper.setViews(obj, position);	//注意此方法和下面的setViews不一样
		return setViews(obj, helper, position, convertView, parent);
	}
	
	/**
	 * 由setOnItemClickListener()调用<br>
	 * 
	 * @param obj			数据Obj
	 * @param helper		实例化的ViewHolder
	 * @param parent		Parent
	 * @param view			被点击的View
	 * @param position		位置
	 * @param id			Id
	 */
	public void onItemClick(Object obj, ViewHolder helper, AdapterView<?> parent, View view,
			int position, long id){}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Object obj = getItem(position);
		if(obj == null)return;
		
		// Relies on the tag set in getView. A row without a holder, or with a null item, ignores
		// the click.
		ViewHolder helper = (ViewHolder) view.getTag();
		if(helper == null)return;
		helper.onItemClicked(obj, position);
		onItemClick(obj, helper, parent, view, position, id);
	}
	
	/**
	 * 由setOnItemLongClickListener()调用<br>
	 * 
	 * @param obj			数据Obj
	 * @param helper		实例化的ViewHolder
	 * @param parent		Parent
	 * @param view			被长按的View
	 * @param position		位置
	 * @param id			Id
	 */
	public boolean onItemLongClick(Object obj, ViewHolder helper, AdapterView<?> parent, View view, int position, long id){
		return false;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Object obj = getItem(position);
		if(obj == null)return false;
		
		ViewHolder helper = (ViewHolder) view.getTag();
		if(helper == null)return false;
		
		// The holder gets the first chance. If it returns true, the adapter hook is not called.
		return helper.onItemLongClicked(obj, position) ? true 
				: onItemLongClick(obj, helper, parent, view, position, id);
	}

	/**
	 * With 50 rows loaded and rows 35 to 42 visible (first 35, count 8), 35+8+10 = 53 >= 50, so
	 * the next page is requested.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//滚到了总数-10的时候就开始加载，可能导致下载的List中有一部分数据重复，不过这部分数据一般都需要检测是否重复<br>
		//如果在这里直接判断firstVisibleItem+visibleItemCount == totalItemCount就可能会出现未下载到指定数量就不再下载的现象
		if(!mIsEnd && firstVisibleItem+visibleItemCount+10 >= totalItemCount && !mIsloading && mDownloadCallBack != null){
			downloadListByThread(true);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	
	//--------------------------------下载--------------------------------//
	protected MyHandler mHandler = new MyHandler();
	
	/**
	 * Each request asks for the inclusive range from index to index+N-1, for example 40 to 59 with
	 * N = 20. A shorter page marks the end.
	 */
	public int 	ONE_TIME_LOAD_NUMBER = 20;	//一次加载的数量
	
	/**
	 * Set on the main thread just before a download thread starts. It is cleared by the posted
	 * result or by any refresh method.
	 */
	private volatile boolean mIsloading = false;			//是否正在加载
	public volatile boolean mIsEnd = false;					//是否是最后一页
	public volatile int mCurrentIndex = 0;				//目前加载到第几个items
	/**
	 * Generation counter. Every value captured by a download must still equal this for its result
	 * to be applied.
	 */
	private volatile int mCurrentTag = 0;				//下载回调的Tag
	
	protected boolean mNeedNetwork = true;			//是否需要网络才能下载
	public long mLastShowTime = 0;				//上次提醒网络错误的时间
	
	/**
	 * 刷新序号
	 */
	public void refreshIndex(){
		// Starts no download. It drops any pending result and aligns the index with the current
		// data count.
		++mCurrentTag;
		mIsloading = false;
		mCurrentIndex = getDataCount();
	}
	
	/**
	 * 重新开始加载List
	 * 
	 * @param isUseMask			是否显示网络加载框
	 */
	public void refreshForNew(boolean isUseMask){
		// mList is not cleared here, so the download this starts appends after the existing rows.
		// refresh() is the method that empties it.
		++mCurrentTag;
		mIsEnd = false;
		mIsloading = false;
		downloadListByThread(isUseMask);
	}
	
	/**
	 * refreshForNew(true)，见<br>
	 * {@link #refreshForNew(boolean)}
	 */
	public void refreshForNew(){
		refreshForNew(true);
	}
	
	/**
	 * 刷新List，会重新设置序号为0，不会进行下载，只会清空所有
	 */
	public void refresh(){
		++mCurrentTag;
		// Clears the list in place, so a list passed in through setList is emptied too.
		if(mList != null)mList.clear();
		mCurrentIndex = 0;
		mIsEnd = false;
		mIsloading = false;
	}
	
	/**
	 * 设置是否需要网络才能下载
	 * 
	 * @param needNetwork			是否需要网络才能下载，true为需要，false为不需要
	 */
	public void setNeedNetwork(boolean needNetwork){
		mNeedNetwork = needNetwork;
	}
	
	/**
	 * 加载下一页数据<br>
	 * 
	 * @param isUseMask			是否需要显示加载框
	 */
	private void downloadListByThread(boolean isUseMask){
		if(mIsEnd)return;
		
		if(!mIsloading){						//如果正在加载则不加载
			if(mDownloadCallBack == null)return;
			
			// The check applies only when isUseMask is true. The first failure shows a toast at
			// once, and later ones only after more than 5000 ms. For example, failures at 0 s, 3 s
			// and 6 s show toasts at 0 s and 6 s. mIsloading stays false, so the next scroll
			// retries.
			if(isUseMask && mNeedNetwork && !NetworkUtil.isOpenNetwork(mContext)){
				//距上次提醒超过5秒才再次提醒
				if(mLastShowTime == 0){
					mLastShowTime = new Date().getTime();
					MyToast.show(mContext, "网络不可用");
				}else{
					long currentTime = new Date().getTime();
					if(currentTime-mLastShowTime > 5000){
						MyToast.show(mContext, "网络不可用");
						mLastShowTime = currentTime;
					}
				}
				return;
			}
			// Set before the thread starts, so further onScroll calls do nothing meanwhile. The
			// tag bump invalidates any earlier result.
			mIsloading = true;
			++mCurrentTag;
			
			final int tag = mCurrentTag;		//保存tag
			
			// The hidden view is hidden on every download. The progress view is shown only when
			// isUseMask is true.
			if(mHideWhenDownloading != null)mHideWhenDownloading.setVisibility(mViewHideCode);
			if(isUseMask && mShowWhenDownloading != null)mShowWhenDownloading.setVisibility(View.VISIBLE);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Checked before the network call, so a refresh made after the thread was
					// created skips the download entirely.
					if(tag == mCurrentTag){		//如果tag没有变化
						Exception exception = null;
						List<Object> dataList = null;
						if(mDownloadCallBack != null){
							mCurrentIndex = getDataCount();
							try {
								// A MyMessageException is always reported. Other exceptions are
								// reported only when MyException.IS_DEBUG is set. In every failure
								// dataList stays null, which marks the end below.
								dataList = mDownloadCallBack.download(mCurrentIndex, mCurrentIndex+ONE_TIME_LOAD_NUMBER-1);
							} catch (MyDebugException e) {
								if(MyException.IS_DEBUG)exception = e;
							} catch (MyMessageException e) {
								exception = e;
							} catch (Exception e) {
								if(MyException.IS_DEBUG)exception = e;
							}
						}
						
						if(tag == mCurrentTag){		//如果tag没有变化
							final Exception finalException = exception;
							final List<Object> finalDataList = dataList;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// Checked again on the main thread, because a refresh can
									// happen between post and run. A stale callback leaves
									// mIsloading as the refresh set it. The list changes only
									// here, on the main thread, right before the notification.
									if(tag == mCurrentTag){
										// With N = 20, a 13-item page is appended and sets mIsEnd.
										// An empty or null page sets it without appending
										// anything.
										if(mIsDownloadOneTime)mIsEnd = true;					//一次性加载完了，没有了
										if(finalDataList == null || finalDataList.size() == 0)mIsEnd = true;	//没有数据了
										else{																					//数据正常
											if(finalDataList.size() < ONE_TIME_LOAD_NUMBER)mIsEnd = true;		//有一些，但不多，这是最后一页
											
											// The callback's returned list becomes mList itself,
											// and later pages are added to it.
											if(mList == null)mList = finalDataList;	
											else mList.addAll(finalDataList);
											mCurrentIndex = getDataCount();
										}
										
										if(finalException != null){
											MyToast.showFailure(mContext, finalException.getMessage());
										}
										// Notifies only when rows were added. An empty result
										// leaves the list as it is.
										if(finalDataList != null && finalDataList.size()>0)notifyDataSetChanged();
										
										mIsloading = false;
										// Restores the views hidden or shown at the start of the
										// download.
										if(mHideWhenDownloading != null)mHideWhenDownloading.setVisibility(View.VISIBLE);
										if(mShowWhenDownloading != null)mShowWhenDownloading.setVisibility(mViewHideCode);
									}
								}
							});
						}
					}
				}
			}).start();
		}
	}
}
