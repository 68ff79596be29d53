/*
 * Full-screen photo pager under a transparent title bar. getData reads a list of paths or of
 * resource IDs, plus the scale type and an optional confirm flag, from the intent. getDataList
 * exposes whichever list is present, and pagerAdapterGetItem turns each element into a
 * PhotoFragment by its type. With mShowOkMenu set, the "确定" menu item returns the current page
 * position to the calling activity and finishes it.
 */
package com.tallavel.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.tallavel.lib.R;
import com.tallavel.tools.TitleMenuItem;
import com.symeto.lib.tools.SystemUtil;
import com.symeto.lib.tools.ToolsUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerTitleFragment extends ViewPagerTitleFragment {

	// ////////////////////////////////////////////////////////////
	// 变量
	public ArrayList<String> mPhotoList;
	public boolean mIsLocal = false;
	public ArrayList<Integer> mPhotoResIdList;
	public ScaleType mScaleType = ScaleType.FIT_CENTER;

	protected boolean mShowOkMenu;
	// ////////////////////////////////////////////////////////////
	// 视图
	public LinearLayout mOkLayout;
	protected Button mOk;

	// ////////////////////////////////////////////////////////////
	// override
	@Override
	public void getData(Intent intent) {
		super.getData(intent);
		if (intent != null) {
			mPhotoList = intent.getStringArrayListExtra("mPhotoList");
			mIsLocal = intent.getBooleanExtra("mIsLocal", false);

			mPhotoResIdList = intent.getIntegerArrayListExtra("mPhotoResIdList");
			try {
				// Same ordinal encoding as PhotoFragment; an out-of-range value is caught and
				// FIT_CENTER is kept.
				mScaleType = ScaleType.values()[intent.getIntExtra("mScaleType",
						ScaleType.FIT_CENTER.ordinal())];
			} catch (Exception e) {
				e.printStackTrace();
			}

			mShowOkMenu = intent.getBooleanExtra("mShowOkMenu", false);

		}
	}

	@Override
	public View inflateView(LayoutInflater inflater) {
		return inflater.inflate(//
				R.layout.photo_pager_with_title, null);
	}

	@Override
	public void initView(LayoutInflater inflater, View v) {
		super.initView(inflater, v);

		// Also sets sensor-driven orientation, so the photos follow device rotation.
		SystemUtil.setFullScreen(getActivity());
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		// 显示特异
		mTitleLayout.setBackgroundColor(Color.TRANSPARENT);
		mLeftText.setVisibility(View.GONE);

		// 视图
		mOkLayout = v.findViewById(R.id.ppwt_ok_layout);
		mOk = v.findViewById(R.id.ppwt_ok);

		// 监听
		mOkLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();

		if (mShowOkMenu) {
			// The menu view is looked up by its text right after adding it so its background can
			// be made transparent.
			addMenu("确定", R.drawable.checked_checkbox_white, true, false);
			View v = findViewByMenuText("确定");
			v.setBackgroundResource(R.color.transparent);
		}
	}

	@Override
	public void onMenuItemClicked(TitleMenuItem titleMenuItem) {
		if (titleMenuItem.mName.equals("确定")) {
			// Reuses the activity's own intent as the result when there is one, so its extras go
			// back along with "mPosition".
			Intent intent = getActivity().getIntent();
			if (intent == null) {
				intent = new Intent();
			}

			// Position of the page shown when the user confirms, for the caller to read from the
			// result.
			intent.putExtra("mPosition", mAdapter.mCurrentPositon);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else {
			super.onMenuItemClicked(titleMenuItem);
		}
	}

	@Override
	public void refreshViewWhenInit() {

		// 自定义分割线宽度，使split可见
		mViewPager.setPageMargin(ToolsUtil.convertDip2Pixel(getActivity(), 10));

		super.refreshViewWhenInit();

		// 显示
		mTitleLayout.setBackgroundResource(R.color.transparent);
		mLeftLayout.setBackgroundResource(R.color.transparent);
		mLeftIcon.setVisibility(View.GONE);
	}

	@Override
	public List<Object> getDataList() {
		// Path list takes priority; the resource list is used only when no path list was passed.
		// The double cast only changes the static type.
		return mPhotoList != null ? (List<Object>) (List<?>) mPhotoList //
				: mPhotoResIdList != null ? (List<Object>) (List<?>) mPhotoResIdList //
						: null;
	}

	@Override
	protected Fragment pagerAdapterGetItem(Object obj, int position) {
		// String elements become path-based pages using mIsLocal, Integer elements become resource
		// pages, and any other type gives null.
		return obj instanceof String ? PhotoFragment.newInstance(//
				(String) obj//
				, mIsLocal, mScaleType) : obj instanceof Integer ? //
				PhotoFragment.newInstance(//
						((Integer) obj).intValue(), mScaleType) : null;
	}

}
