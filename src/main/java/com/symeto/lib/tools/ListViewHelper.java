package com.symeto.lib.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewHelper {

	/**
	 * Returns false when the position lies outside the attached children or maps to a different
	 * child view. Index -1 and index childCount are treated as correct without any comparison.
	 */
	public static  boolean  isCorrectView(ListView listView, View view, int wantedPosition){
		boolean flag = true;
		// Get the first visible position of the ListView.
		int firstPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount(); // This is the same as child #0.

		// Get the wanted child.
		int wantedChild = wantedPosition - firstPosition;

		// Say that channelIndex: 24, first: 20, listView.getChildCount(): 7
		if (wantedChild < -1 || wantedChild > listView.getChildCount()) {
			// With the example above, wantedChild is 24-20=4, which is in range, so child 4 is
			// compared with view.
			flag =  false;
		}else if(wantedChild != listView.getChildCount() && wantedChild != -1){
			View wantedView = listView.getChildAt(wantedChild);
			if(view != wantedView){
				flag =  false;
			}
		}
		return flag;
	}
	
	public static View getItemView(ListView listView,int wantedPosition){
		View itemView = null;
		if(listView!=null){
			// Get the first visible position of the ListView.
			int firstPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount(); // This is the same as child #0.

			// Get the wanted child.
			int wantedChild = wantedPosition - firstPosition;
			
			// Say that channelIndex: 24, first: 20, listView.getChildCount(): 7
			if (wantedChild >= 0 && wantedChild < listView.getChildCount()) {
				itemView =  listView.getChildAt(wantedChild);
			}
		}
		return itemView;
	}

	public static  boolean  isCorrectView(GridView gridView, View view, int wantedPosition){
		boolean flag = true;
		// Get the first visible position of the GridView.
		int firstPosition = gridView.getFirstVisiblePosition(); // This is the same as child #0.

		// Get the wanted child.
		int wantedChild = wantedPosition - firstPosition;

		// Say that channelIndex: 24, first: 20, gridView.getChildCount(): 7
		if (wantedChild < -1 || wantedChild > gridView.getChildCount()) {
			flag =  false;
		}else if(wantedChild != gridView.getChildCount() && wantedChild != -1){
			View wantedView = gridView.getChildAt(wantedChild);
			if(view != wantedView){
				flag =  false;
			}
		}
		return flag;
	}

    /**
     * 动态设置listview的高度
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // 固定列表高度
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // Both specs are 0 (UNSPECIFIED), so each row reports its natural height regardless of
            // the list's width.
            listItem.measure(0, 0); // 计算子项View 的宽高
            // 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }
}
