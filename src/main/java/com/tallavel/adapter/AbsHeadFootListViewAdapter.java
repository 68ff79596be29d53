package com.tallavel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.symeto.lib.tools.ViewHolder;

/**
 * 带有头和尾的List的Adpter<br>
 * 可以添加头和尾<br>
 * 用法如下<br>
 * 1.在new一个AbsHeadFootListViewAdapter并setList之后调用setHeadViewNum和setFootViewNum，用来设置头和尾View的个数<br>
 * 2.重写getHeadItem、inflateHeadView、instantHeadViewHolder、setHeadViews、onHeadItemClick、onHeadItemLongClick来实现头<br>
 * 3.重写getFootItem、inflateFootView、instantFootViewHolder、setFootViews、onFootItemClick、onFootItemLongClick来实现尾<br>
 */
public class AbsHeadFootListViewAdapter extends AbsListViewAdapter {
	/**
	 * Positions are laid out as heads [0, head), data [head, head+data), then foots [head+data,
	 * total). With 2 heads, 5 items and 1 foot the total is 8: position 3 is data index 1 and
	 * position 7 is foot index 0.
	 */
	public int mHeadViewNum = 0;	//头View的个数
	public int	mFootViewNum = 0;	//尾View的个数

	public AbsHeadFootListViewAdapter(AbsListView lv) {
		super(lv);
	}
	
	/**
	 * 设置头的个数<br>
	 * 默认为0<br>
	 * 
	 * @param headViewNum	头的个数
	 */
	public void setHeadViewNum(int headViewNum) {
		// Only stores the count and does not notify the list. The new count applies on the next
		// getCount.
		mHeadViewNum = headViewNum;
	}
	
	/**
	 * 该位置是否是头
	 * 
	 * @param position	位置
	 * @return true为头，false为不是头
	 */
	public boolean isHeadView(int position) {
		return mHeadViewNum > 0 && position < mHeadViewNum;//判断0<=position<headViewNum
	}
	
	/**
	 * 设置尾的个数<br>
	 * 默认为0<br>
	 * 
	 * @param footViewNum	尾的个数
	 */
	public void setFootViewNum(int footViewNum) {
		mFootViewNum = footViewNum;
	}
	
	/**
	 * 该位置是否是尾
	 * 
	 * @param position	位置
	 * @return true为尾，false为不是尾
	 */
	public boolean isFootView(int position) {
		// Foots are always the last mFootViewNum positions, so their absolute positions move as
		// data is added.
		return mFootViewNum > 0 && position + mFootViewNum >= getViewCount();	//判断  totalViewCount - footViewNum <= position < totalViewCount
	}
	
	/**
	 * 该位置是否是数据
	 * 
	 * @param position	位置
	 * @return true为是，false为不是
	 */
	public boolean isDataView(int position) {
		return position >= mHeadViewNum && position + mFootViewNum < getViewCount();	//判断 headViewNum <= position < totalViewCount - footViewNum
	}
	
	@Override
	public int getCount() {
		return getViewCount();
	}
	
	public int getViewCount() {
		// With no list the heads and foots still count, so they show even before any data is
		// loaded.
		return mList == null ? (mHeadViewNum + mFootViewNum) : (mList.size() + mHeadViewNum + mFootViewNum);
	}
	
	@Override
	public Object getItem(int position) {
		return getViewItem(position);
	}
	
	public Object getViewItem(int position) {
		// Each section receives its own local index: head positions as they are, data positions
		// minus the heads, foot positions minus the heads and the data count.
		return isHeadView(position) ? getHeadItem(position) :
					(isFootView(position) ? getFootItem(position - mHeadViewNum - getDataCount()) :
						getDataItem(position - mHeadViewNum));
	}
	
	/**
	 * 获取头
	 * 
	 * @param position	位置
	 * @return 对应的头的数据,默认直接返回position
	 */
	public Object getHeadItem(int position) {
		return position;
	}
	
	/**
	 * 获取尾
	 * 
	 * @param position	位置
	 * @return 对应的尾的数据,默认直接返回position
	 */
	public Object getFootItem(int position) {
		return position;
	}
	
	/**
	 * 获取数据
	 * 
	 * @param position	位置
	 * @return 对应的数据，默认返回在List中的数据
	 */
	public Object getDataItem(int position) {
		// Returns null when there is no list. The base getView then skips setViews, and clicks on
		// that row are ignored.
		return mList == null ? null : mList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the overall position, not the index within its section.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return isHeadView(position) ? VIEW_TYPE_HEAD :
				(isFootView(position) ? VIEW_TYPE_FOOT : getDataItemViewType(position - mHeadViewNum));
	}
	
	/**
	 * 获取View类型，如果填充的View的布局都一样则不需要重写此方法<br>
	 * 不能和VIEW_TYPE_HEAD、VIEW_TYPE_FOOT重复<br>
	 * 
	 * @param position
	 * @return 返回View类型，默认返回VIEW_TYPE_DATA
	 */
	public int getDataItemViewType(int position){
		// ListView requires types below getViewTypeCount(), which is 3. An override returning
		// anything other than VIEW_TYPE_DATA must also raise getViewTypeCount.
		return VIEW_TYPE_DATA;
	}
	/**
	 * Values are 0, 1 and 2. getViewTypeCount returns 3 and must stay above the largest type in
	 * use.
	 */
	public final static int VIEW_TYPE_HEAD = 0;
	public final static int VIEW_TYPE_FOOT = VIEW_TYPE_HEAD+1;
	public final static int VIEW_TYPE_DATA = VIEW_TYPE_FOOT+1;
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_DATA+1;
	}
	
	@Override
	public View inflateItemView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		return isHeadView(position) ? inflateHeadView(inflater, position, convertView, parent) :
				(isFootView(position) ? (inflateFootView(inflater, position - mHeadViewNum - getDataCount(), convertView, parent)) :
						inflateDataView(inflater, position - mHeadViewNum, convertView, parent));
	}
	
	/**
	 * 填充头
	 * 
	 * @param inflater	Inflater
	 * @param position	位置
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View inflateHeadView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		// The default returns convertView, which is null when nothing is recycled. A subclass
		// using heads must override this to supply a view.
		return convertView;
	}
	
	/**
	 * 填充尾
	 * 
	 * @param inflater	Inflater
	 * @param position	位置
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View inflateFootView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		return convertView;
	}
	
	/**
	 * 填充数据
	 * 
	 * @param inflater	Inflater
	 * @param position	位置
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View inflateDataView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		return convertView;
	}
	
	@Override
	public ViewHolder instantViewHolder(int position, View convertView, ViewGroup parent) {
		return isHeadView(position) ? instantHeadViewHolder(position, convertView, parent) :
				(isFootView(position) ? (instantFootViewHolder(position - mHeadViewNum - getDataCount(), convertView, parent)) :
						instantDataViewHolder(position - mHeadViewNum, convertView, parent));
	}
	
	/**
	 * 实例化头的ViewHolder
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return 返回实例化的ViewHolder，默认为new ViewHolder()
	 */
	public ViewHolder instantHeadViewHolder(int position, View convertView, ViewGroup parent) {
		return new ViewHolder();
	}
	
	/**
	 * 实例化尾的ViewHolder
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return 返回实例化的ViewHolder，默认为new ViewHolder()
	 */
	public ViewHolder instantFootViewHolder(int position, View convertView, ViewGroup parent) {
		return new ViewHolder();
	}
	
	/**
	 * 实例化数据的ViewHolder
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return 返回实例化的ViewHolder，默认为new ViewHolder()
	 */
	public ViewHolder instantDataViewHolder(int position, View convertView, ViewGroup parent) {
		return new ViewHolder();
	}
	
	@Override
	public View setViews(Object obj, ViewHolder helper, int position, View convertView, ViewGroup parent) {
		// ViewHolder.setViews in the base getView receives the overall position. Only this
		// dispatch passes the section-local position.
		return isHeadView(position) ? setHeadViews(obj, helper, position, convertView, parent) :
				(isFootView(position) ? (setFootViews(obj, helper, position - mHeadViewNum - getDataCount(), convertView, parent)) :
						setDataViews(obj, helper, position - mHeadViewNum, convertView, parent));
	}
	
	/**
	 * 设置头View，在getView里会被ViewHolder.setViews()调用后再调用此方法
	 * 
	 * @param obj
	 * @param helper
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return 设置后的convertView可以为任何
	 */
	public View setHeadViews(Object obj, ViewHolder helper, int position, View convertView, ViewGroup parent) {
		return convertView;
	}
	
	/**
	 * 设置尾View，在getView里会被ViewHolder.setViews()调用后再调用此方法
	 * 
	 * @param obj
	 * @param helper
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return 设置后的convertView可以为任何
	 */
	public View setFootViews(Object obj, ViewHolder helper, int position, View convertView, ViewGroup parent) {
		return convertView;
	}
	
	/**
	 * 设置数据View，在getView里会被ViewHolder.setViews()调用后再调用此方法
	 * 
	 * @param obj
	 * @param helper
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return 设置后的convertView可以为任何
	 */
	public View setDataViews(Object obj, ViewHolder helper, int position, View convertView, ViewGroup parent) {
		return convertView;
	}
	
	@Override
	public void onItemClick(Object obj, ViewHolder helper, AdapterView<?> parent, View view,
			int position, long id) {
		// Click hooks receive the section-local position, while id stays the overall position.
		if (isHeadView(position)) {
			onHeadItemClick(obj, helper, parent, view, position, id);
		} else if (isFootView(position)) {
			onFootItemClick(obj, helper, parent, view, position - mHeadViewNum - getDataCount(), id);
		} else {
			onDataItemClick(obj, helper, parent, view, position - mHeadViewNum, id);
		}
	}
	
	/**
	 * 头的OnItemClick
	 * 
	 * @param obj
	 * @param helper
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void onHeadItemClick(Object obj, ViewHolder helper, AdapterView<?> parent, View view,
			int position, long id) {}
	
	/**
	 * 尾的OnItemClick
	 * 
	 * @param obj
	 * @param helper
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void onFootItemClick(Object obj, ViewHolder helper, AdapterView<?> parent, View view,
			int position, long id) {}
	
	/**
	 * 数据的OnItemClick
	 * 
	 * @param obj
	 * @param helper
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void onDataItemClick(Object obj, ViewHolder helper, AdapterView<?> parent, View view,
			int position, long id) {}
	
	@Override
	public boolean onItemLongClick(Object obj, ViewHolder helper, AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long click. The defaults return false, so the click is left
		// to the list.
		return isHeadView(position) ? onHeadItemLongClick(obj, helper, parent, view, position, id) :
				(isFootView(position) ? onFootItemLongClick(obj, helper, parent, view, position - mHeadViewNum - getDataCount(), id) :
						onDataItemLongClick(obj, helper, parent, view, position - mHeadViewNum, id));
	}
	
	/**
	 * 头的OnLongItemClick
	 * 
	 * @param obj
	 * @param helper
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public boolean onHeadItemLongClick(Object obj, ViewHolder helper, AdapterView<?> parent, View view,
			int position, long id){
		return false;
	}
	
	/**
	 * 尾的OnItemLongClick
	 * 
	 * @param obj
	 * @param helper
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public boolean onFootItemLongClick(Object obj, ViewHolder helper, AdapterView<?> parent, View view,
			int position, long id){
		return false;
	}
	
	/**
	 * 数据的OnItemLongClick
	 * 
	 * @param obj
	 * @param helper
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public boolean onDataItemLongClick(Object obj, ViewHolder helper, AdapterView<?> parent, View view,
			int position, long id){
		return false;
	}
}
