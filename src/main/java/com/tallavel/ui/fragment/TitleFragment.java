/*
 * Base fragment that builds a title bar from R.layout.title: a left area with a back icon, an icon
 * and text, plus menu views that are added on its right at runtime. initView finds these views and
 * applies the title text and a background taken from two static fields, so a background set with
 * the Base setters affects every title built after it. Each menu view carries its TitleMenuItem
 * and its view holder as tags. onClick sends a tap on the left area to finishing the activity or
 * toggling a sliding menu, and a tap on a menu view to onMenuItemClicked or to a popup list that
 * is built on the first tap and cached on the view.
 */
package com.tallavel.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallavel.lib.R;
import com.tallavel.tools.TitleMenuItem;
import com.tallavel.tools.ui.OneListPopupWindow;
import com.tallavel.ui.ViewHolder.ViewHolderItti;
import com.tallavel.ui.ViewHolder.ViewHolderTitleMenu;
import com.symeto.lib.tools.ToolsUtil;
import com.symeto.lib.tools.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标题的Fragment
 */
public class TitleFragment extends MyFragment implements View.OnClickListener
{
    /** 下拉菜单名 */
    public static final String Dropdown_Menu_name = "下拉菜单";

    /** 标题布局 */
    protected LinearLayout mTitleLayout;
    /** 左部分布局 */
    protected LinearLayout mLeftLayout;
    /** 左部分返回图标 */
    protected ImageView mLeftBackIcon;
    /** 左部分图标 */
    protected ImageView mLeftIcon;
    /** 左部分文字 */
    protected TextView mLeftText;

    /** 标题进度条 */
    protected ProgressBar mProgressBar;
    
    /** 标题菜单列表 */
    protected List<View> mTitleMenuList;
    
    /** 标题背景Resources Id */
    public static int mTitleBackgroundResid = -1;
    /** 标题背景颜色 */
    public static int mTitleBackgroundColor = -1;

    /**
     * 获取数据，子类实现不需要调用super.getData(savedInstanceState)
     * 
     * @param savedInstanceState
     */
    @Deprecated
    public void getData(Bundle savedInstanceState)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The deprecated getData(Bundle) gets the same bundle as onCreate, which is null on first
        // creation; subclasses such as SelectPhotoFragment restore their own state only after this
        // call returns.
        getData(savedInstanceState);
    }

    @Override
    public View inflateView(LayoutInflater inflater)
    {
        return inflater.inflate(R.layout.title, null);
    }

    @Override
    public void initView(LayoutInflater inflater, View v)
    {
        mTitleLayout = v.findViewById(R.id.title_total_layout);
        mLeftLayout = v.findViewById(R.id.title_left_layout);
        // The left area shares this fragment as its click listener, and onClick tells it apart
        // from the menu views by object identity.
        mLeftLayout.setOnClickListener(this);
        mLeftBackIcon = v.findViewById(R.id.title_left_back_icon);
        mLeftIcon = v.findViewById(R.id.title_left_icon);
        mLeftText = v.findViewById(R.id.title_left_text);
        mProgressBar = v.findViewById(R.id.title_progressbar);
        
        if (isInHomeActivity())
        {
            // In the home activity the left area toggles a sliding menu instead of going back, so
            // the back arrow is hidden.
            mLeftBackIcon.setVisibility(View.GONE);
        }

        // The list is created only here, so addMenu, removeMenu, findViewByMenuText and the
        // dropdown methods need initView to have run first, or mTitleLayout and this list are
        // still null.
        mTitleMenuList = new ArrayList<View>();
        
        setTitle(getTitleText());
        
        // 设置标题背景
        setTitleBackgroundResource(mTitleLayout, mTitleBackgroundResid);
        // The resource is applied first and the color second; when the fields are set only through
        // the Base setters, at most one of them is not -1, because each setter resets the other.
        setTitleBackgroundColor(mTitleLayout, mTitleBackgroundColor);
    }

    @Override
    public void initData()
    {
    }

    @Override
    public void refreshViewWhenInit()
    {
    }

    @Override
    public void postInit()
    {
    }

    /**
     * 在主页Activity中时，子类重写此方法返回true
     * 
     * @return
     */
    protected boolean isInHomeActivity()
    {
        // This also decides whether onClick casts the activity to SlidingFragmentActivity, so a
        // subclass that returns true must be hosted in such an activity or the cast throws.
        return false;
    }

    /**
     * 标题显隐
     * @param visiblity
     */
    public void setTitleVisiblity(int visiblity)
    {
        mTitleLayout.setVisibility(visiblity);
    }
    
    /**
     * 全屏
     */
    public void setFullScreen()
    {
        // The flag is set on the host activity's whole window, not only on this fragment, and it
        // stays there until cancelFullScreen clears it.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 取消全屏
     */
    public void cancelFullScreen()
    {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 设置标题
     * 
     * @param text 标题内容
     */
    public void setTitle(String text)
    {
        // A null title keeps the current text, and initView passes getTitleText, which returns the
        // app name unless a subclass overrides it.
        if (text != null)
        {
            mLeftText.setText(text);
        }
    }

    /**
     * 获取标题文字
     */
    public String getTitleText()
    {
        return getResources().getString(R.string.app_name);
    }

    /**
     * 设置标题背景图片
     * @param resid
     */
    public static void setTitleBackgroundResourceBase(int resid)
    {
        // -1 marks an unset background, so choosing a resource clears any color and the next title
        // built uses only the resource.
        mTitleBackgroundResid = resid;
        mTitleBackgroundColor = -1;
    }

    /**
     * 设置标题背景颜色
     * @param color
     */
    public static void setTitleBackgroundColorBase(int color)
    {
        mTitleBackgroundColor = color;
        mTitleBackgroundResid = -1;
    }

    /**
     * 设置标题背景图片
     * @param resid
     */
    public static void setTitleBackgroundResource(View view, int resid)
    {
        if (resid != -1)
        {
            view.setBackgroundResource(resid);
        }
    }
    
    /**
     * 设置标题背景颜色
     * @param color
     */
    public static void setTitleBackgroundColor(View view, int color)
    {
        // Because -1 is the unset marker, the color int -1 (opaque white, 0xFFFFFFFF) is never
        // applied.
        if (color != -1)
        {
            view.setBackgroundColor(color);
        }
    }

    @Override
    public void onClick(View v)
    {
        // 左部分点击
        if (v == mLeftLayout)
        {
            if (isInHomeActivity())
            {
                com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity homeActivity = 
                        (com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity)getActivity();
                homeActivity.toggle();
            } else
            {
                // Outside the home activity, the left area works as back and finishes the host
                // activity.
                getActivity().finish();
            }
        }
        // 标题非左部分点击
        else if (mTitleMenuList.contains(v))
        {
            // Only views added through addMenu are in mTitleMenuList, so any other view using this
            // listener is ignored.
            onTitleViewClicked(v);
        }
    }

    /**
     * 标题的某个view被点击事件 方法不允许重写
     * 
     * 子类请实现onMenuItemClicked
     * 
     * @param v
     */
    public void onTitleViewClicked(View v)
    {
        TitleMenuItem menu = (TitleMenuItem) v.getTag(R.string.Tag_MenuItem);
        // Any non-null sub-list, even an empty one, makes the item a dropdown, so the tap toggles
        // its popup and onMenuItemClicked is not called.
        if (menu.mSubMenuList == null)
        {
            onMenuItemClicked(menu);
            // The view is redrawn after the click so that state changed in onMenuItemClicked can
            // show through getDisplayItem.
            refreshTitleView(v, menu);
        } else
        {
            toggleDropdownMenu(v);
        }
    }

    /**
     * 刷新标题view，不允许重写
     * 
     * 若要修改菜单item显示，请实现getDisplayItem
     * 
     * @param v view
     * @param item 标题item
     */
    public void refreshTitleView(View v, TitleMenuItem item)
    {
        // The tagged item is never replaced; getDisplayItem only chooses what is drawn, so clicks
        // still see the original item.
        TitleMenuItem displayItem = getDisplayItem(item);
        ViewHolderTitleMenu holder = (ViewHolderTitleMenu) v.getTag(R.string.Tag_ViewHolder);
        holder.mText.setText(displayItem.mName);
        holder.mIcon.setImageResource(displayItem.mIcon);
        // Keeps each menu view at least as tall as the title bar.
        holder.mLayout.setMinimumHeight((int) getResources().getDimension(R.dimen.title_height));
        if (displayItem.mShowText)
        {
            holder.mText.setVisibility(View.VISIBLE);
        } else
        {
            holder.mText.setVisibility(View.GONE);
        }
        if (displayItem.mShowIcon)
        {
            holder.mIcon.setVisibility(View.VISIBLE);
        } else
        {
            holder.mIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 添加一个菜单item
     * 
     * @param item 菜单
     */
    public void addMenu(TitleMenuItem item)
    {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_title_menu, null);
        v.setOnClickListener(this);
        // view holder
        ViewHolderTitleMenu holder = new ViewHolderTitleMenu();
        holder.findViews(v);
        // Both tags have to be set before refreshTitleView, which reads the holder tag, and before
        // any click, which reads the item tag.
        v.setTag(R.string.Tag_ViewHolder, holder);
        // tag
        v.setTag(R.string.Tag_MenuItem, item);

        // Views are appended to the end of the title layout, so menus appear in the order they
        // were added, after the left area.
        mTitleLayout.addView(v);
        mTitleMenuList.add(v);

        refreshTitleView(v, item);
    }

    /**
     * 添加子菜单
     * 
     * @param parent 父菜单view
     * @param item 子菜单TitleMenuItem
     */
    public void addSubMenu(View parent, TitleMenuItem item)
    {
        List<TitleMenuItem> list = new ArrayList<TitleMenuItem>();
        list.add(item);
        addSubMenu(parent, list);
    }

    /**
     * 添加子菜单
     * 
     * @param parent
     * @param list
     */
    public void addSubMenu(View parent, List<TitleMenuItem> list)
    {
        TitleMenuItem parentItem = (TitleMenuItem) parent.getTag(R.string.Tag_MenuItem);
        if (parentItem.mSubMenuList == null)
        {
            // Creating the list here turns a plain item into a dropdown from its next tap onward.
            parentItem.mSubMenuList = new ArrayList<TitleMenuItem>();
        }
        parentItem.mSubMenuList.addAll(list);
    }

    /**
     * 从title中删除指定的menu view
     * 
     * @param v View
     */
    public void removeMenu(View v)
    {
        mTitleLayout.removeView(v);
        // Removing the view from both the layout and the list keeps onClick and findViewByMenuText
        // from matching a detached view.
        mTitleMenuList.remove(v);
    }

    /**
     * 从父菜单删除子菜单
     * 
     * @param parent 子菜单的父菜单view
     * @param item 子菜单
     */
    public void removeSubMenu(View parent, TitleMenuItem item)
    {
        TitleMenuItem parentItem = (TitleMenuItem) parent.getTag(R.string.Tag_MenuItem);
        if (parentItem.mSubMenuList != null)
        {
            // Nothing happens when the item is not in the list or the parent has no sub-items.
            parentItem.mSubMenuList.remove(item);
        }
    }

    /**
     * 移除全部菜单
     */
    public void removeAllMenu()
    {
        // Views are removed from the layout while the list is walked, and the list is cleared only
        // afterwards, so the list is not changed during the loop.
        for (View v : mTitleMenuList)
        {
            mTitleLayout.removeView(v);
        }
        mTitleMenuList.clear();
    }

    /**
     * 添加标题菜单item，只显示icon
     * 
     * @param name
     * @param icon
     */
    public void addMenu(String name, int icon)
    {
        // Shows the icon only: showText is false and showIcon is true.
        addMenu(name, icon, false, true);
    }

    /**
     * 添加一个标题菜单item
     * 
     * @param name 菜单名称
     * @param icon 菜单图标资源id
     * @param showText 是否显示名称
     * @param showIcon 是否显示图标
     */
    public void addMenu(String name, int icon, boolean showText, boolean showIcon)
    {
        addMenu(new TitleMenuItem(name, icon, showText, showIcon));
    }

    /**
     * 添加一个下拉菜单
     * 
     * @param names 菜单名称列表
     */
    public void addDropdownMenu(String[] names)
    {
        addDropdownMenu(names, null);
    }

    /**
     * 添加一个下拉菜单，可设置菜单图标
     * 
     * @param names 菜单名称列表
     * @param icons 对应名称前的图标数组，可为null
     */
    public void addDropdownMenu(String[] names, int[] icons)
    {
        // Null or empty names add nothing, so no dropdown button without items is created.
        if (names == null || names.length == 0)
        {
            return;
        }

        List<TitleMenuItem> list = new ArrayList<TitleMenuItem>();
        for (int i = 0; i < names.length; i++)
        {
            if (icons == null)
            {
                list.add(new TitleMenuItem(names[i]));
            } else
            {
                // icons is read at the same index as names, so when it is given it must be at
                // least as long as names.
                list.add(new TitleMenuItem(names[i], icons[i]));
            }
        }
        // Items from repeated calls gather under one button named Dropdown_Menu_name; calling with
        // {"A","B"} and then with {"C"} gives a single button with three sub-items.
        View parent = findViewByMenuText(Dropdown_Menu_name);
        if (parent == null) // 若没有则添加
        {
            TitleMenuItem item = new TitleMenuItem(Dropdown_Menu_name,
                    R.drawable.actionbar_more_icon, false, true);
            item.mSubMenuList = list;
            addMenu(item);
        } else
        { // 若已有则添加到现有上
            addSubMenu(parent, list);
        }
    }

    /**
     * 添加下拉菜单
     * 
     * @param name 下拉菜单标题名称
     * @param icon 标题菜单项图标
     * @param names
     * @param icons
     */
    public void addDropdownMenu(String name, int icon, String[] names, int[] icons)
    {
        List<TitleMenuItem> list = new ArrayList<TitleMenuItem>();
        // names must not be null here, and each call adds a new button even when one with the same
        // name already exists.
        for (int i = 0; i < names.length; i++)
        {
            if (icons == null)
            {
                list.add(new TitleMenuItem(names[i]));
            } else
            {
                list.add(new TitleMenuItem(names[i], icons[i]));
            }
        }
        TitleMenuItem item;
        // An icon of 0 stands for no icon, so the name-only constructor is used.
        if (icon == 0)
        {
            item = new TitleMenuItem(name);
        } else
        {
            item = new TitleMenuItem(name, icon, false, true);
        }
        item.mSubMenuList = list;
        addMenu(item);
    }

    /**
     * 通过菜单文字内容查找view
     * 
     * @param text
     * @return
     */
    public View findViewByMenuText(String text)
    {
        for (View v : mTitleMenuList)
        {
            TitleMenuItem item = (TitleMenuItem) v.getTag(R.string.Tag_MenuItem);
            // Returns the first match in the order the menus were added; an item whose mName is
            // null throws here.
            if (item.mName.equals(text))
            {
                return v;
            }
        }
        return null;
    }
    
    /**
     * 获取用于显示的菜单item，即实际的显示为该方法返回的实例item
     * 
     * @see #refreshTitleView(View, TitleMenuItem)
     * 
     * @param item 原菜单item
     * @return 此方法的返回值用于显示
     */
    public TitleMenuItem getDisplayItem(TitleMenuItem item)
    {
        return item;
    }

    /**
     * 重写此方法，设置菜单点击事件
     * 
     * @param item TitleMenuItem
     */
    public void onMenuItemClicked(TitleMenuItem item)
    {

    }

    /**
     * 重写此方法，实现下拉菜单列表getView中操作
     * 
     * @param object 菜单item
     * @param holder viewholder
     * @param position 位置
     * @param convertView view
     * @param parent 父view
     */
    public void onDropdownGetView(Object object, ViewHolder holder, int position, View convertView,
            ViewGroup parent)
    {

    }
    
    /**
     * 切换下拉菜单窗的显示
     * @return 是否切换了下拉菜单窗，true为切换了，false为没有可切换的下拉菜单
     */
    public boolean toggleDropdownMenu()
    {
        boolean show = false;
        View dropdownView = findViewByMenuText(Dropdown_Menu_name);
        // Toggles only when a dropdown button exists and both that button and the whole title bar
        // are visible; in every other case it returns false.
        if (dropdownView != null && dropdownView.getVisibility() == View.VISIBLE && mTitleLayout.getVisibility() == View.VISIBLE)
        {
            toggleDropdownMenu(dropdownView);
            show = true;
        }
        return show;
    }

    /**
     * 显示隐藏下拉菜单，该方法不允许重写
     * 
     * @param anchor 下拉菜单view
     */
    public void toggleDropdownMenu(View anchor)
    {
        if (anchor == null)
        {
            return;
        }
        OneListPopupWindow dropdownWindow = (OneListPopupWindow) anchor
                .getTag(R.string.Tag_PopupWindow);
        // Built on the first toggle and stored on the anchor under Tag_PopupWindow, so later
        // toggles reuse the same popup.
        if (dropdownWindow == null)
        {
            TitleMenuItem menuItem = (TitleMenuItem) anchor.getTag(R.string.Tag_MenuItem);
            // A plain item without sub-items gets no popup, so toggling it does nothing.
            if (menuItem == null || menuItem.mSubMenuList == null)
            {
                return;
            }

            // 设置宽度
            int width;
            boolean hasIcon = false;
            List<String> nameList = new ArrayList<String>();
            for (TitleMenuItem item : menuItem.mSubMenuList)
            {
                nameList.add(item.mName);
                if (item.mShowIcon)
                {
                    hasIcon = true;
                }
            }
            // The width is that of the widest sub-item name measured at size 18, plus 64 dip of
            // room if any sub-item shows an icon, or 26 dip if none does.
            width = ToolsUtil.getMaxTextWidth(getActivity(), nameList.toArray(new String[nameList
                    .size()]), 18);
            if (hasIcon)
            {
                width += ToolsUtil.convertDip2Pixel(getActivity(), 64);
            } else
            {
                width += ToolsUtil.convertDip2Pixel(getActivity(), 26);
            }

            dropdownWindow = new OneListPopupWindow(getActivity(), (List) menuItem.mSubMenuList, width)
            {
                @Override
                public void onListGetView(Object object, ViewHolder viewHolder, int position,
                        View convertView, ViewGroup parent)
                {
                    TitleMenuItem item = (TitleMenuItem) object;
                    item = getDisplayItem(item);
                    ViewHolderItti holder = (ViewHolderItti) viewHolder;
                    // Rows get the selector background only when a custom title background has
                    // been set through either static field.
                    if (TitleFragment.mTitleBackgroundResid != -1 || TitleFragment.mTitleBackgroundColor != -1)
                    {
                        holder.mIttiLayout.setBackgroundResource(R.drawable.selector_title_icon_background);
                    }
                    if (item.mShowText)
                    {
                        holder.mName.setVisibility(View.VISIBLE);
                        holder.mName.setText(item.mName);
                        holder.mName.setTextColor(getResources().getColor(R.color.white));
                    } else
                    {
                        holder.mName.setVisibility(View.GONE);
                    }
                    if (item.mShowIcon)
                    {
                        holder.mIcon.setVisibility(View.VISIBLE);
                        holder.mIcon.setImageResource(item.mIcon);
                    } else
                    {
                        holder.mIcon.setVisibility(View.GONE);
                    }
                    // The subclass hook runs last, so whatever it sets takes precedence over the
                    // setup above.
                    onDropdownGetView(object, viewHolder, position, convertView, parent);
                }

                @Override
                public void onListItemClick(Object object, ViewHolder viewHolder,
                        AdapterView<?> parent, View view, int position, long id)
                {
                    TitleMenuItem item = (TitleMenuItem) object;
                    // A sub-item click goes straight to onMenuItemClicked; refreshTitleView is not
                    // called for the dropdown button.
                    onMenuItemClicked(item);
                }
            };
            dropdownWindow.setKeyMenuDismiss();
            dropdownWindow.mListView.setDivider(new ColorDrawable(0xff555555)); // 设置列表分割线
            dropdownWindow.mListView.setDividerHeight(1);
            anchor.setTag(R.string.Tag_PopupWindow, dropdownWindow);
        }
        
        if (dropdownWindow.isShowing())
        {
            dropdownWindow.dismiss();
        } else
        {
            dropdownWindow.showAsDropDown(anchor);
            // The adapter is refreshed on every show, so changes that getDisplayItem makes between
            // shows are drawn.
            dropdownWindow.mAdapter.notifyDataSetChanged();
        }
    }
}
