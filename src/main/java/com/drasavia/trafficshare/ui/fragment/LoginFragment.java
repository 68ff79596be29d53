/*
 * Runs the login screen, with manual and automatic sign-in. Each time the fragment resumes, it
 * refills both fields from the credentials stored in MyApp and tries to log in if neither is
 * empty. A login pushes an HTTP_LOGIN event on this fragment's own EventBus, and the result comes
 * back through onEventRunEnd. On success the result stores the user data, marks the activity
 * RESULT_OK and finishes it. The register and forgot-password links both open RegisterFragment for
 * a result.
 */
package com.drasavia.trafficshare.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drasavia.trafficshare.MyApp;
import com.drasavia.trafficshare.current.AppContext;
import com.drasavia.trafficshare.current.Event;
import com.drasavia.trafficshare.current.EventBus;
import com.drasavia.trafficshare.current.EventCode;
import com.drasavia.trafficshare.current.EventListener;
import com.drasavia.trafficshare.current.PreManager;
import com.drasavia.trafficshare.current.bean.LoginMsgBean;
import com.drasavia.trafficshare.tools.MyAction;
import com.tallavel.ui.activity.MyFragmentActivity;
import com.tallavel.ui.fragment.TitleFragment;
import com.symeto.lib.network.NetworkUtil;
import com.symeto.lib.tools.MyToast;

import net.coconex.trafficshare.R;

import org.apache.http.util.TextUtils;

public class LoginFragment extends TitleFragment implements EventListener{
	private EditText mAccount;
	private EditText mPassword;
	/**
	 * Request codes given to startForResult, one for the register flow and one for the
	 * forgot-password flow.
	 */
	private static int CODE_REGISTER=8021;
	private static int CODE_FORGET_PASSWORD=8022;
	private EventBus eventBus;
	private TextView mRegister;
	private TextView mLogin;
	private TextView mForgetPassword;
	@Override
	public View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_login,null);
	}
	@Override
	public void initView(LayoutInflater inflater,View v) {
		super.initView(inflater,v);
		// A new bus is made on each view init with this fragment as listener, so results of events
		// pushed by login() reach onEventRunEnd.
		eventBus=new EventBus();
		eventBus.setListener(this);
		
		mAccount=v.findViewById(R.id.fl_account);
		mPassword=v.findViewById(R.id.fl_password);
		
		mRegister=v.findViewById(R.id.fl_register);
		mRegister.setOnClickListener(this);
		
		mLogin=v.findViewById(R.id.fl_login);
		mLogin.setOnClickListener(this);
		
		mForgetPassword=v.findViewById(R.id.fl_forget_password);
		mForgetPassword.setOnClickListener(this);
		
		mLeftIcon.setImageResource(R.drawable.xia);
	}


	@Override
	public void refreshViewWhenInit() {
		super.refreshViewWhenInit();
		setTitle(getResources().getString(R.string.login));
	}
	@Override
	public void onClick(View v) {
		// Login is only attempted when both fields pass checkInputOK; super.onClick runs
		// afterwards for every id, including ones not matched here.
		switch (v.getId()) {
		case R.id.fl_register:
			register();
			break;
		case R.id.fl_login:
			if(checkInputOK()){
				login();
			}
			break;
		case R.id.fl_forget_password:
			forgetPassword();
			break;
		}
		super.onClick(v);
	}
	private void register(){
		Intent intent=new Intent();
		intent.putExtra("action", MyAction.Register);
		MyFragmentActivity.startForResult(getActivity(), RegisterFragment.class,intent,CODE_REGISTER);
	}
	private void forgetPassword(){
		Intent intent=new Intent();
		// RegisterFragment switches to password-reset mode when its mAction equals
		// MyAction.Forget_Password.
		intent.putExtra("mAction", MyAction.Forget_Password);
		MyFragmentActivity.startForResult(getActivity(), RegisterFragment.class,intent,CODE_FORGET_PASSWORD);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including a return from RegisterFragment, so stored credentials
		// trigger an automatic login without a tap.
		mAccount.setText(MyApp.getAccount());
		mPassword.setText(MyApp.getPassword());
		// With an empty stored account or password, checkInputOK shows that field's hint as a
		// toast instead of logging in.
		if(checkInputOK()){
			login();
		}
	}
	/**
	 * Checks the account first, then the password, and toasts the hint of the first empty one;
	 * only emptiness is tested, so a space-only value passes.
	 */
	public boolean checkInputOK() {
		boolean ok=false;
		String input=mAccount.getText().toString();
		if(input==null||input.length()==0){
			MyToast.show(getActivity(), mAccount.getHint());
			return ok;
		}
		input=mPassword.getText().toString();
		if(input==null||input.length()==0){
			MyToast.show(getActivity(), mPassword.getHint());
			return ok;
		}
		
		ok=true;
		return ok;
	}
	public void login() {
		// Without an open network only a toast is shown and no event is pushed, so onEventRunEnd
		// is not called.
		if(!NetworkUtil.isOpenNetwork(getActivity())){
			MyToast.show(getActivity(), getResources().getString(R.string.no_network_hint));
		}else{
			eventBus.pushEvent(EventCode.HTTP_LOGIN, mAccount.getText().toString(),mPassword.getText().toString());
		}
	}
	@Override
	public void onEventRunEnd(Event event) {
		// Other event codes are ignored.
		if(event.getEventCode()==EventCode.HTTP_LOGIN){
			if(event.isSuccess()){
				Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_LONG).show();
				// Return parameter 0 is the LoginMsgBean; its getData() is stored under
				// AppContext.LOGIN_USER and the whole bean goes to MyApp.saveLoginInfo.
				LoginMsgBean msg=(LoginMsgBean) event.getReturnParamAtIndex(0);
					PreManager.instance();
					PreManager.put(getActivity(), AppContext.LOGIN_USER, msg.getData());//存储该用户信息
					MyApp.saveLoginInfo(msg);
				MyToast.show(getActivity(), getResources().getString(R.string.login_success));
				// RESULT_OK tells the activity that started this screen that login succeeded.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}else{
				// On failure an exception message is preferred; otherwise the bean's result_text
				// is shown, with a fixed message when that text is empty.
				Exception exception = event.getFailException();
				if(exception != null){
					MyToast.showFailure(getActivity(), exception.getMessage());
				}else{
					LoginMsgBean msg=(LoginMsgBean) event.getReturnParamAtIndex(0);
					if(TextUtils.isEmpty(msg.getResult_text()))
						MyToast.showFailure(getActivity(), "用户名或密码错误");
					else
						MyToast.showFailure(getActivity(), msg.getResult_text());
				}
			}
		}
	}
	
	
	
}
