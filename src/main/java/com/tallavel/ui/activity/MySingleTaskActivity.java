/*
 * Shows one fragment, supplied by a subclass, under a fixed tag. onCreate reuses a fragment the
 * manager already holds under that tag or adds a new one. Each new intent removes the current
 * fragment, adds a fresh one, and hands it the intent when it is a TitleFragment. The menu key
 * goes to the hosted fragment first.
 */
package com.tallavel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.tallavel.lib.R;
import com.tallavel.ui.fragment.TitleFragment;

/**
 * 由子类提供 fragment 的 Activity, 新的 intent 到来时替换为新的 fragment
 */
public abstract class MySingleTaskActivity extends FragmentActivity {
    /**
     * This is set while the object is being constructed, before a subclass's own field
     * initializers run, so getFragmentClassName must not rely on them.
     */
    public String mFragmentTag = this.getFragmentClassName();
    public Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        mFragment = fm.findFragmentByTag(mFragmentTag);
        if (mFragment == null) {
            this.addNewFragment(fm);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        FragmentManager fm = getSupportFragmentManager();
        if (mFragment != null) {
            fm.beginTransaction().remove(mFragment).commit();
        }
        addNewFragment(fm);
        // Only a fragment created here receives the intent; the one built in onCreate is not given
        // it this way.
        if (mFragment instanceof TitleFragment) {
            ((TitleFragment) mFragment).setIntent(intent);
        }
    }

    public void addNewFragment(FragmentManager fm) {
        mFragment = this.getNewFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content_frame, mFragment, mFragmentTag).commit();
    }

    public abstract String getFragmentClassName();

    public abstract Fragment getNewFragment();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && mFragment != null && mFragment instanceof TitleFragment) {
            if (((TitleFragment) mFragment).toggleDropdownMenu()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
