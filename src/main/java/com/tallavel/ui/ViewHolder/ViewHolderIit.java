/*
 * Holds the icon, overlay icon and name views of one item layout. findViews looks them up from the
 * inflated view, and init puts them in a blank state. setViewSize sizes both icons alike and
 * scales the name text from the icon width.
 */
package com.tallavel.ui.ViewHolder;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavel.lib.R;
import com.symeto.lib.tools.ViewHolder;

/**
 * 显示名称和头像的控件
 */
public class ViewHolderIit extends ViewHolder {
    public LinearLayout mIitLayout;
    public ImageView mIcon;
    public ImageView mIconUp;
    public TextView mName;

    @Override
    public void init() {
        // Only the overlay icon is hidden; the main icon stays visible but has no image.
        mIconUp.setVisibility(View.GONE);
        mIcon.setImageDrawable(null);
        mName.setText("");
    }

    @Override
    public void findViews(View convertView) {
        mIitLayout = convertView.findViewById(R.id.ipt_layout);
        mIcon = convertView.findViewById(R.id.ipt_photo);
        mIconUp = convertView.findViewById(R.id.ipt_photo_up);
        mName = convertView.findViewById(R.id.ipt_text);
    }

    /**
     * 设置图片大小, 名字字体大小
     */
    @Override
    public void setViewSize(int width, int height, int mode, boolean isPixel) {
        ViewGroup.LayoutParams lp = mIcon.getLayoutParams();
        // Width and height are applied unchanged as raw layout parameter values, the same for both
        // icons.
        lp.height = height;
        lp.width = width;
        mIcon.setLayoutParams(lp);
        mIcon.setAdjustViewBounds(true);
        mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        lp = mIconUp.getLayoutParams();
        lp.height = height;
        lp.width = width;
        mIconUp.setLayoutParams(lp);
        mIconUp.setAdjustViewBounds(true);
        mIconUp.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The text size is the larger of one sixth of the icon width and 16dp in pixels, in
        // integer pixels. At density 3, a 120px width gives max(20, 48) = 48px, while a 360px
        // width gives max(60, 48) = 60px.
        int textSize = Math.round(16 * mIcon.getContext().getResources().getDisplayMetrics().density);
        mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(width / 6, textSize));
    }
}
