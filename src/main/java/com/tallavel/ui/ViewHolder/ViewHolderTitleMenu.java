/*
 * Holds the layout, icon and text views of one title menu entry, which findViews looks up. init
 * blanks only the text, and setMinHeight sets the row height from a dp value.
 */
package com.tallavel.ui.ViewHolder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavel.lib.R;
import com.symeto.lib.tools.ToolsUtil;
import com.symeto.lib.tools.ViewHolder;

/**
 * 标题菜单项的控件
 */
public class ViewHolderTitleMenu extends ViewHolder {
    public LinearLayout mLayout;
    public ImageView mIcon;
    public TextView mText;

    @Override
    public void init() {
        mText.setText("");
    }

    @Override
    public void findViews(View convertView) {
        mLayout = convertView.findViewById(R.id.title_menu_layout);
        mIcon = convertView.findViewById(R.id.title_menu_icon);
        mText = convertView.findViewById(R.id.title_menu_text);
    }

    /**
     * 设置最小高度,单位 dp
     */
    public void setMinHeight(Context context, int heightInDp) {
        // The dp height is converted to pixels before it reaches setMinimumHeight, which works in
        // pixels.
        mLayout.setMinimumHeight(ToolsUtil.convertDip2Pixel(context, heightInDp));
    }
}
