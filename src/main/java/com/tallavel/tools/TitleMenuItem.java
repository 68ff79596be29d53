/*
 * Describes a title-bar menu entry with a name, an optional icon, an optional submenu and flags
 * for showing its text and icon.
 */
package com.tallavel.tools;

import java.util.List;

public class TitleMenuItem {
	public String mName;
	public int mIcon = 0;
	public boolean mShowText = true;
	public boolean mShowIcon = true;
	public List<TitleMenuItem> mSubMenuList;

	/**
	 * The name-only form hides the icon.
	 */
	public TitleMenuItem(String name) {
		mName = name;
		mShowIcon = false;
	}

	public TitleMenuItem(String name, int icon) {
		mName = name;
		mIcon = icon;
	}

	public TitleMenuItem(String name, int icon, boolean showText,
			boolean showIcon) {
		mName = name;
		mIcon = icon;
		mShowText = showText;
		mShowIcon = showIcon;
	}

	/**
	 * Equality and hash use only mName, so two entries with the same name match whatever their
	 * icons; mName must not be null.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof TitleMenuItem && mName.equals(((TitleMenuItem) o).mName);
	}

	@Override
	public int hashCode() {
		return mName.hashCode();
	}
}
