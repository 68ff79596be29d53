/*
 * A ListView subclass that adds nothing of its own; the two-argument constructor is the one used
 * when it is inflated from a layout.
 */
package com.symeto.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The ListView of the list screens (layout list_with_title).
 */
public class ReboundListView extends ListView {
	public ReboundListView(Context context) {
		super(context);
	}

	public ReboundListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
