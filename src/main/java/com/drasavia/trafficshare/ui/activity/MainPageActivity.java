/*
 * Main screen built on a sliding menu. onCreate puts a HomeFragment in the content frame and a
 * MenuFragment in the behind frame. switchContent swaps the content fragment and slides the menu
 * away. Activity results go to whichever fragment is current.
 */
package com.drasavia.trafficshare.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.drasavia.trafficshare.ui.fragment.HomeFragment;
import com.drasavia.trafficshare.ui.fragment.MenuFragment;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import net.coconex.trafficshare.R;

/**
 * Main page: MenuFragment behind, HomeFragment (or what the menu picks) in the content.
 */
public class MainPageActivity extends SlidingFragmentActivity {
    /**
     * The current content fragment, kept so that onActivityResult can forward results to it.
     */
    private Fragment mContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContent = new HomeFragment();
        // The layout is set before the replace, so R.id.content_frame exists when the transaction
        // runs.
        setContentView(R.layout.content_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

        setBehindContentView(R.layout.menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
    }

    /**
     * Puts fragment in the content and shows the content.
     */
    public void switchContent(Fragment fragment) {
        mContent = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        showContent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // As MyFragmentActivity: only the lower 16 bits reach the content fragment.
        if (mContent != null) {
            // Fragments other than mContent, such as the menu, are not handed the result here.
            mContent.onActivityResult(requestCode & 0xffff, resultCode, data);
        }
    }
}
