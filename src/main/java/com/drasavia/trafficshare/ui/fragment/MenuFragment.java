/*
 * Side menu shown as a list of icon-and-text rows built from two parallel static arrays through a
 * SimpleAdapter. Tapping a row builds a fragment, and switchFragment hands it to the hosting
 * MainPageActivity to replace the main content. Only the first row is mapped; the other rows do
 * nothing.
 */
package com.drasavia.trafficshare.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.drasavia.trafficshare.ui.activity.MainPageActivity;
import com.tallavel.lib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuFragment extends ListFragment {

	/**
	 * The length of this array sets the number of rows, so MENU_TEXT must have at least as many
	 * entries or initMenu throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] MENU_ICON_ID = { R.drawable.home_btn, R.drawable.home_manage_btn, R.drawable.home_appointment_mange_btn, R.drawable.home_favorites_btn,
			R.drawable.home_settings_btn };
	/**
	 * Static and reassigned on every initMenu call.
	 */
	private static String[] MENU_TEXT;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here rather than in onCreateView because SimpleAdapter needs getActivity().
		initMenu();
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		Fragment newContent = null;
		// Only position 0 is mapped; any other row leaves newContent null and nothing is switched.
		switch (position) {
		case 0:
			newContent = new HomeFragment();
			break;
		}

		if (newContent != null)
			switchFragment(newContent);
	}

	// the meat of switching the above fragment
	private void switchFragment(Fragment fragment) {
		// The fragment may already be detached when a click is delivered.
		if (getActivity() == null)
			return;

		// In any other host activity the click is silently ignored.
		if (getActivity() instanceof MainPageActivity) {
			MainPageActivity activity = (MainPageActivity) getActivity();
			activity.switchContent(fragment);
		}
	}

	/** 初始化menu */
	public void initMenu() {
		MENU_TEXT = new String[] { "热点大侠", "热点大侠", "热点大侠", "热点大侠", "热点大侠" };
		List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < MENU_ICON_ID.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ICON", MENU_ICON_ID[i]);
			map.put("TEXT", MENU_TEXT[i]);
			contents.add(map);
		}

		// The "ICON" and "TEXT" keys of each row map, in order, to the icon and text view ids of
		// item_menu.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), contents, R.layout.item_menu, new String[] { "ICON", "TEXT" }, new int[] { R.id.item_menu_icon,
				R.id.item_menu_text });
		setListAdapter(adapter);
	}
}
