/*
 * First-run guide shown as a photo pager without a title. Its finish button records the guide as
 * seen and opens MainPageActivity. If the guide was seen before, MainPageActivity opens by itself
 * after 2 seconds. That jump is stopped if the user presses back or selects a page other than the
 * last first, since both set isCanceled.
 */
package com.drasavia.trafficshare.ui.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;

import com.drasavia.trafficshare.ui.activity.MainPageActivity;
import com.tallavel.ui.fragment.PhotoPagerTitleFragment;
import com.symeto.lib.tools.SharedPreferencesHelper;

import net.coconex.trafficshare.R;

public class StartPagerFragment extends PhotoPagerTitleFragment {
    /**
     * Set by back or by selecting a page other than the last. It stops the delayed automatic jump.
     */
    private boolean isCanceled = false;
    @Override
    public void refreshViewWhenInit(){

        super.refreshViewWhenInit();

        setTitleVisiblity(View.GONE);
        ((View) mIndicator).setVisibility(View.GONE);

        mOk.setText(getResources().getString(R.string.spf_finish_button));
        mOk.setOnClickListener(this);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        boolean isViewed = SharedPreferencesHelper.getBoolean(getActivity(), "is_viewed",false);
        if(isViewed){
            // The 2000 ms delayed jump runs only if it was not cancelled and an activity is still
            // attached.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isCanceled && getActivity() != null) {
                        getActivity().startActivity(new Intent(getActivity(),MainPageActivity.class));
                        getActivity().finish();
                    }
                }
            },2000);

        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK){
            isCanceled = true;
            // Back ends the whole process instead of returning to an earlier screen. The method
            // returns false in every case.
            System.exit(0);
        }
        return false;
    }

    public void onClick(View v) {

        if(v.getId() == R.id.ppwt_ok_layout
                || v.getId() == R.id.ppwt_ok){
            // Saving is_viewed is what turns on the automatic jump on later launches.
            SharedPreferencesHelper.saveBoolean(getActivity(),"is_viewed", true);

            getActivity().startActivity(new Intent(getActivity(),MainPageActivity.class));
            getActivity().finish();
        }
        super.onClick(v);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // Uses the adapter's current position rather than the position argument.
        if((mAdapter.mCurrentPositon+1) != mAdapter.getCount()){
            isCanceled = true;
        }

        if (isLastPage()) {
            showOkLayout();
        }

    }
    public void showOkLayout() {
        // Shows the finish layout when the last page is reached, and only if it is not already
        // visible.
        if (getActivity() != null
                && mOkLayout.getVisibility() != View.VISIBLE) {
            mOkLayout.setVisibility(View.VISIBLE);
        }
    }

}
