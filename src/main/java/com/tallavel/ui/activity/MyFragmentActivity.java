/*
 * Hosts any fragment named by its class in the FRAGMENT_TAG extra. The start helpers put the class
 * name into an intent, and initFragment reads it back from saved state or the intent. It then
 * reuses a fragment the manager already holds under that tag, or creates one by reflection, and
 * places it in the content frame. The same name is saved across recreation and also serves as the
 * fragment tag. Activity results and the menu key are routed to the hosted fragment.
 */
package com.tallavel.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.tallavel.lib.R;
import com.tallavel.ui.fragment.TitleFragment;

/**
 * 按类名加载 fragment 的通用 Activity
 */
public class MyFragmentActivity extends FragmentActivity {
    public static final String FRAGMENT_TAG = "mFragmentTag";
    private String mFragmentTag;
    private Fragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(FRAGMENT_TAG, mFragmentTag);
        super.onSaveInstanceState(outState);
    }

    private void initFragment(Bundle savedInstanceState) {
        // Saved state wins over the intent, so after recreation the tag comes from
        // onSaveInstanceState rather than from the launching extra.
        if (savedInstanceState != null) {
            mFragmentTag = savedInstanceState.getString(FRAGMENT_TAG);
        } else if (getIntent() != null) {
            mFragmentTag = getIntent().getStringExtra(FRAGMENT_TAG);
        }
        if (mFragmentTag != null && mFragmentTag.length() != 0) {
            FragmentManager fm = getSupportFragmentManager();
            // After recreation the manager may already hold the fragment under this tag, and
            // reusing it avoids a second instance.
            mFragment = fm.findFragmentByTag(mFragmentTag);
            if (mFragment == null) {
                Class<?> fragmentClass;
                try {
                    fragmentClass = Class.forName(mFragmentTag);
                    // The class needs a public no-argument constructor. Any failure, such as an
                    // unknown class or a type that is not a Fragment, prints the stack trace and
                    // closes the activity.
                    mFragment = (Fragment) fragmentClass.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                    return;
                }
            }
            setContentView(R.layout.content_frame);
            fm.beginTransaction().replace(R.id.content_frame, mFragment, mFragmentTag).commit();
        } else {
            // With a missing or empty tag there is nothing to show, so the activity closes.
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFragment != null) {
            // Only the low 16 bits are passed on, so a request code of 0x00010005 reaches the
            // fragment as 5.
            mFragment.onActivityResult(requestCode & 0xffff, resultCode, data);
        }
    }

    public static void start(Context context, Class<?> fragmentClass) {
        Intent intent = new Intent(context, MyFragmentActivity.class);
        intent.putExtra(FRAGMENT_TAG, fragmentClass.getName());
        context.startActivity(intent);
    }

    public static void start(Context context, Class<?> fragmentClass, Intent intent) {
        intent.setClass(context, MyFragmentActivity.class);
        // The caller's intent keeps its own extras; setClass retargets it at this activity.
        intent.putExtra(FRAGMENT_TAG, fragmentClass.getName());
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, Class<?> fragmentClass, int requestCode) {
        Intent intent = new Intent(activity, MyFragmentActivity.class);
        intent.putExtra(FRAGMENT_TAG, fragmentClass.getName());
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Activity activity, Class<?> fragmentClass, Intent intent, int requestCode) {
        intent.setClass(activity, MyFragmentActivity.class);
        intent.putExtra(FRAGMENT_TAG, fragmentClass.getName());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && mFragment != null && mFragment instanceof TitleFragment) {
            // The menu key is consumed only when the hosted TitleFragment reports that it toggled
            // its dropdown; otherwise normal key handling runs.
            if (((TitleFragment) mFragment).toggleDropdownMenu()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
