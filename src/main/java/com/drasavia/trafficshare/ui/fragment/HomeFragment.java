/*
 * Home screen: a grid of entries that each open a fragment, a logout menu item, a scrolling advert
 * line, and an app-version check. On resume, a user who is not logged in is sent to LoginFragment
 * for a result, and the activity finishes unless OK comes back. A logged-in user has the stored
 * credentials re-sent through an HTTP_LOGIN event, and onEventRunEnd saves the returned user data
 * under AppContext.LOGIN_USER. eventBus is created in initView and must exist before onResume
 * calls refreshByThread.
 */
package com.drasavia.trafficshare.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasavia.trafficshare.MyApp;
import com.drasavia.trafficshare.current.AppContext;
import com.drasavia.trafficshare.current.Event;
import com.drasavia.trafficshare.current.EventBus;
import com.drasavia.trafficshare.current.EventCode;
import com.drasavia.trafficshare.current.EventListener;
import com.drasavia.trafficshare.current.PreManager;
import com.drasavia.trafficshare.current.bean.LoginMsgBean;
import com.drasavia.trafficshare.current.bean.User;
import com.drasavia.trafficshare.tools.MyJson;
import com.drasavia.trafficshare.tools.MyUrl;
import com.drasavia.trafficshare.ui.activity.MainPageActivity;
import com.tallavel.tools.TitleMenuItem;
import com.tallavel.ui.activity.MyFragmentActivity;
import com.tallavel.ui.dialog.ConfirmDialog;
import com.tallavel.ui.fragment.TitleFragment;
import com.symeto.lib.exception.MyException;
import com.symeto.lib.listener.OnBackAndPostListener;
import com.symeto.lib.network.NetworkUtil;
import com.symeto.lib.tools.MyToast;
import com.symeto.lib.tools.NewVersionInfo;
import com.symeto.lib.tools.VersionManager;

import net.coconex.trafficshare.R;

public class HomeFragment extends TitleFragment implements EventListener{
	
	public LinearLayout mLlShare;
	public LinearLayout mLlFind;
	public LinearLayout mLlStore;
	public LinearLayout mLlwallet;
	public LinearLayout mLlorder;
	public  TextView mTvFeedback;
	/**
	 * Built in initView with this fragment as its listener; refreshByThread sends login events
	 * through it.
	 */
	private EventBus eventBus;

	public TextView mTvAdvertise;

	@Override
	public View inflateView(LayoutInflater inflater) {
		return   inflater.inflate(R.layout.fragment_home,
				null);
	}




	@Override
	public String getTitleText() {
		return  getResources().getString(R.string.app_name);
	}


	@Override
	public void initView(LayoutInflater inflater, View v) {
		 super.initView(inflater, v);
		 
	        eventBus = new EventBus();
	        eventBus.setListener(this);
		 
		 mLlShare=v.findViewById(R.id.share);
		 mLlShare.setOnClickListener(this);
		 mLlFind=v.findViewById(R.id.find);
		 mLlFind.setOnClickListener(this);
		 mLlStore=v.findViewById(R.id.store);
		 mLlStore.setOnClickListener(this);
		 mLlwallet=v.findViewById(R.id.wallet);
		 mLlwallet.setOnClickListener(this);
		 mLlorder=v.findViewById(R.id.order);
		 mLlorder.setOnClickListener(this);
		 mTvFeedback=v.findViewById(R.id.feedback);
		 mTvFeedback.setOnClickListener(this);
		 
		 mLeftIcon.setImageResource(R.drawable.xia);
		 mTvAdvertise = v.findViewById(R.id.advertise);
         // Selecting the TextView lets a marquee-ellipsized line scroll.
         mTvAdvertise.setSelected(true);
         // The update check runs every time the view is built.
         checkUpdate();
	}
	
	@Override
    public void initData() {
        super.initData();
        
        // onMenuItemClicked matches this item by its display name, so both places must use the
        // same string resource.
        addMenu(getResources().getString(R.string.logout), 
                R.drawable.logout_white);
    }
	
	@Override
    public void onMenuItemClicked(TitleMenuItem item) {
        if (item.mName.equals(getResources().getString(R.string.logout))) {
            showConfirmDialog();
        }
        super.onMenuItemClicked(item);
    }
	
	// 退出登录
    public void showConfirmDialog() {
        new ConfirmDialog(getActivity(), getResources().getString(
                R.string.logout), getResources().getString(
                R.string.confirm_to_logout)) {

            @Override
            public boolean onOK() {
                // Logging out and then swapping in a fresh HomeFragment means that fragment's
                // onResume finds no login and opens LoginFragment.
                MyApp.logout(getActivity());
                
                if (null != getActivity() && getActivity() instanceof MainPageActivity) {
                    ((MainPageActivity) getActivity()).switchContent(new HomeFragment());
                }
                return true;
            }
        }.show();
    }


	@Override
    protected boolean isInHomeActivity() {
	    return getActivity() instanceof MainPageActivity;
	}
	
	/**
	 * Matched in onActivityResult to handle the result of the login screen.
	 */
	public static final int REQUEST_CODE_LOGIN  = 1001;
    @Override
    public void onResume() {
        super.onResume();
        
        if (!MyApp.isLogin()) {
            MyFragmentActivity.startForResult(getActivity(),
                    LoginFragment.class, REQUEST_CODE_LOGIN);
        } else {
            refreshByThread();
        }
    }
    
    public void refreshByThread() {
                // The login request runs only when a network is open. It resends the username and
                // password saved by an earlier login.
                if (NetworkUtil.isOpenNetwork(getActivity())) {
                    PreManager.instance();
                    User user = PreManager.get(getActivity(), AppContext.LOGIN_USER, 
                                        User.class);
                    eventBus.pushEvent(EventCode.HTTP_LOGIN, user.getLogin_username(), 
                            user.getLogin_password());
                }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_LOGIN:
            // If login is cancelled or fails, the activity finishes, so the home screen is never
            // shown without a login.
            if(resultCode != Activity.RESULT_OK){
                getActivity().finish();
            }
            break;
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
	
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			
			MyFragmentActivity.start(getActivity(),ShareFragment.class);
			
			break;
			
		case R.id.find:
			MyFragmentActivity.start(getActivity(),FindFragment.class);
			break;
		case R.id.store:
			MyFragmentActivity.start(getActivity(),BillCenterFragment.class);
			break;
		case R.id.wallet:
			MyFragmentActivity.start(getActivity(),WalletFragment.class);
				break;
		case R.id.order:
			MyFragmentActivity.start(getActivity(),OrderManagerFragment.class);
			break;
		case R.id.feedback:
			MyFragmentActivity.start(getActivity(),FeedbackFragment.class);
			break;
		}
		
		super.onClick(v);
	}

    private VersionManager mVersionManager;
    /**
     * The version is fetched in the background. postExecute checks isAdded because the fragment
     * may have been detached meanwhile, and a null result or an older version shows nothing.
     */
    private void checkUpdate() {
        mVersionManager = new VersionManager(getActivity());
        mHandler.excuteByThread(getActivity(), null, new OnBackAndPostListener() {
            @Override
            public Object doinBackground(Object obj) throws MyException {
                return ((MyJson) new MyJson().postInfo(MyUrl.getAppVersion, null)).getVersionInfo();
            }

            @Override
            public void postExecute(Object obj, Exception exceptionError) {
                if (obj != null && isAdded() && mVersionManager.isNewer((NewVersionInfo) obj)) {
                    showUpdateConfirm((NewVersionInfo) obj);
                }
            }
        });
    }

    // 提示升级
    private void showUpdateConfirm(final NewVersionInfo newVersionInfo) {
        // OK opens the download URL with ACTION_VIEW. Any failure, such as no app to handle the
        // link, is caught and printed.
        new ConfirmDialog(getActivity(), "提示", 
                "检测到新的版本，是否更新？") {
            
            @Override
            public boolean onOK() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(newVersionInfo.mUrl));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            
            @Override
            public void onCancel() {
                super.onCancel();
            }
        } .show();
    }
    
    private void showNoUpdate() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), "提示", 
                "您当前安装的已经是最新版本") {
            
            @Override
            public boolean onOK() {
                return true;
            }
            
        };
        // Hides the cancel button so the dialog offers only OK.
        dialog.mCancel.setVisibility(View.GONE);
        dialog.show();
    }

    @Override
    public void onEventRunEnd(Event event) {
        // On success the returned user data replaces the stored LOGIN_USER. On failure an
        // exception's message is preferred, otherwise the bean's result text is shown if a bean
        // came back.
        if (EventCode.HTTP_LOGIN == event.getEventCode()) {
            if (event.isSuccess()) {
                LoginMsgBean bean= (LoginMsgBean) event.getReturnParamAtIndex(0);
                
                if (null != bean) {
                    PreManager.instance();
                    PreManager.put(getActivity().getApplicationContext(),
                            AppContext.LOGIN_USER, bean.getData());
                }
            } else if (null != event.getFailException()){
                MyToast.showFailure(getActivity().getApplicationContext(), 
                        event.getFailException().getMessage());
            } else {
                LoginMsgBean bean= (LoginMsgBean) event.getReturnParamAtIndex(0);
                if (null != bean) {
                    MyToast.showFailure(getActivity().getApplicationContext(), 
                            bean.getResult_text());
                }
            }
        }
    }

	

}
