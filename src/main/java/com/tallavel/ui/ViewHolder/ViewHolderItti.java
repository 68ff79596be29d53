/*
 * Holds the icon, right icon, name and description views of one list item, which findViews looks
 * up. init blanks the two texts, and two helpers set the row's minimum height and the main icon's
 * size from dp or pixels.
 */
package com.tallavel.ui.ViewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavel.lib.R;
import com.symeto.lib.tools.ToolsUtil;
import com.symeto.lib.tools.ViewHolder;

/**
 * 显示标题,描述,和头像的控件
 */
public class ViewHolderItti extends ViewHolder {
	public LinearLayout mIttiLayout;
	public ImageView mIcon;
	public ImageView mIconRight;
	public TextView mName;
	public TextView mDescription;

	@Override
	public void init() {
		// Only the texts are cleared; both icons keep whatever image they had.
		mName.setText("");
		mDescription.setText("");
	}

	@Override
	public void findViews(View convertView) {
		mIttiLayout = convertView.findViewById(R.id.iitti_layout);
		mIcon = convertView.findViewById(R.id.iitti_icon);
		mName = convertView.findViewById(R.id.iitti_name);
		mDescription = convertView.findViewById(R.id.iitti_description);
		mIconRight = convertView.findViewById(R.id.iitti_icon_right);
	}

	/**
	 * 设置最小高度,单位 dp
	 */
	public void setMinHeight(Context context, int heightInDp) {
		mIttiLayout.setMinimumHeight(ToolsUtil.convertDip2Pixel(context, heightInDp));
	}

	/**
	 * 设置图片大小
	 * 
	 * @param heightInDp
	 *            isPx 为 false 时单位 dp, 否则单位 px
	 * @param widthInDp
	 *            isPx 为 false 时单位 dp, 否则单位 px
	 */
	public void setIconSize(Context context, int widthInDp, int heightInDp, boolean isPx) {
		ViewGroup.LayoutParams lp = mIcon.getLayoutParams();
		// isPx decides whether the values are used as pixels or are first converted from dp,
		// whatever the parameter names say. Only mIcon is resized, never mIconRight.
		lp.height = isPx ? heightInDp : ToolsUtil.convertDip2Pixel(context, heightInDp);
		lp.width = isPx ? widthInDp : ToolsUtil.convertDip2Pixel(context, widthInDp);
		mIcon.setLayoutParams(lp);
		mIcon.setAdjustViewBounds(true);
		mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

}
