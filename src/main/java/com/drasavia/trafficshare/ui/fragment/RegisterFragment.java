/*
 * One screen handles both account registration and password reset, and mAction chooses the mode
 * once in initView. Register mode hides the SMS-code input, the send button and the recommender
 * field. Reset mode hides the code layout until a code has been sent. Sending a code starts a
 * static 60-second countdown that keeps the send button disabled, even when the fragment is
 * recreated. Submitting validates the fields and pushes HTTP_REGISTER or HTTP_FORGETPASSWORD on
 * this fragment's EventBus. onEventRunEnd then saves the credentials and finishes with RESULT_OK,
 * or shows the failure.
 */
package com.drasavia.trafficshare.ui.fragment;

import android.app.Activity;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasavia.trafficshare.MyApp;
import com.drasavia.trafficshare.current.AppContext;
import com.drasavia.trafficshare.current.Event;
import com.drasavia.trafficshare.current.EventBus;
import com.drasavia.trafficshare.current.EventCode;
import com.drasavia.trafficshare.current.EventListener;
import com.drasavia.trafficshare.current.PreManager;
import com.drasavia.trafficshare.current.bean.BaseBean;
import com.drasavia.trafficshare.current.bean.User;
import com.drasavia.trafficshare.tools.MyAction;
import com.drasavia.trafficshare.tools.MyJson;
import com.drasavia.trafficshare.tools.MyUrl;
import com.tallavel.ui.fragment.TitleFragment;
import com.symeto.lib.exception.MyException;
import com.symeto.lib.listener.OnBackAndPostListener;
import com.symeto.lib.tools.MyToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.coconex.trafficshare.R;

public class RegisterFragment extends TitleFragment implements EventListener {
	private EditText mInputUsername;// 用户名
	private EditText mInputPhoneNumber; // 手机号码
	private EditText mInputRecommendUser;// 推荐人
	private LinearLayout mSmsCodeLayout;
	private EditText mInputSmsCode;// 验证码
	private EditText mPassword;// 密码
	private EditText mPasswordAgain;// 在次确认密码
	/**
	 * Static so a running countdown outlives a recreated fragment; non-null means a countdown is
	 * in progress, and onFinish sets it back to null.
	 */
	private static MyCountDownTimer mTimer;
	/**
	 * Stays true unless mAction equals MyAction.Forget_Password.
	 */
	private boolean mIsRegister = true;
	private TextView mSendSms;// 发送验证码
	private TextView mOK;
	private EventBus eventBus;

	@Override
	public View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_register, null);
	}

	@Override
	public void initView(LayoutInflater inflater, View v) {
		super.initView(inflater, v);
		eventBus = new EventBus();
		eventBus.setListener(this);
		mLeftText.setText(getResources().getString(R.string.regist));
		if (mAction != null && mAction.equals(MyAction.Forget_Password)) {
			mIsRegister = false;
			mLeftText.setText(getResources().getString(R.string.forget_password));
		}
		mLeftIcon.setImageResource(R.drawable.xia);
		mInputUsername = v.findViewById(R.id.fr_username);
		mInputPhoneNumber = v.findViewById(R.id.fr_phone_number);
		mInputRecommendUser = v.findViewById(R.id.fr_recommend_user);
		// 验证码所在layout
		mSmsCodeLayout = v.findViewById(R.id.fr_sms_code_layout);
		mInputSmsCode = v.findViewById(R.id.fr_sms_code);
		mSendSms = v.findViewById(R.id.fr_send_sms);
		// While a countdown runs the button gets no click listener, turns gray with empty text
		// until the next tick, and the timer is pointed at this new instance so its ticks update
		// the current view.
		if (mTimer == null) {// 当发送短信验证码的倒计时为空时，允许点击当前mSendSms
			mSendSms.setOnClickListener(this);
		} else {// 该fragment重新创建时，要初始化当前mSendSms的状态
			mSendSms.setBackgroundResource(com.tallavel.lib.R.drawable.rounded_rectangle_gray);
			mSendSms.setText("");
			mTimer.mFragmentRef = new WeakReference<Fragment>(this);
		}

		mPassword = v.findViewById(R.id.fr_password);
		mPasswordAgain = v.findViewById(R.id.fr_password_again);
		mOK = v.findViewById(R.id.fr_ok);
		mOK.setOnClickListener(this);
		// Register mode hides the code controls and the recommender field; reset mode hides the
		// code layout, which sendSms shows once a code arrives, and relabels the OK button.
		if (mIsRegister) {
			mSendSms.setVisibility(View.GONE);
			mInputSmsCode.setVisibility(View.GONE);
			mInputRecommendUser.setVisibility(View.GONE);
		} else {
			mSmsCodeLayout.setVisibility(View.GONE);
			mOK.setText(getResources().getString(R.string.reset_password));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fr_send_sms:
			// A code is requested only for a phone number that passes checkAccountOK.
			if (checkAccountOK()) {
				sendSms();
			}
			break;
		case R.id.fr_ok:
			if (checkInputOK()) {
				register();
			}
			break;

		}
		super.onClick(v);
	}

	/**
	 * Removes the click listener so no second request can start, then counts down 60000 ms in 1000
	 * ms ticks.
	 */
	public void startTimer() {
		mSendSms.setBackgroundResource(com.tallavel.lib.R.drawable.rounded_rectangle_gray);
		mSendSms.setText(getResources().getString(R.string.rf_resend_vcode));
		mSendSms.setOnClickListener(null);
		mTimer = new MyCountDownTimer(this, 60000, 1000);
		mTimer.start();
	}

	public void sendSms() {
		// A second tap during a running countdown does nothing.
		if (mTimer == null) {
			mHandler.excuteByThread(getActivity(), getResources().getString(R.string.rf_sending_vcode), new OnBackAndPostListener() {
				@Override
				public void postExecute(Object result, Exception exception) {
					// The activity may be gone by the time the background request returns.
					if (getActivity() == null) {
						return;
					}
					// A non-null result is the code, which is shown in a toast before the code
					// layout appears and the countdown starts; with neither a result nor an
					// exception nothing is shown.
					if (result != null) {
						String code = getResources().getString(R.string.rf_vcode_hint_prefix) + (String) result;
						MyToast.show(getActivity(), code);
						mSmsCodeLayout.setVisibility(View.VISIBLE);
						startTimer();
					} else if (exception != null) {
						MyToast.showFailure(getActivity(), exception.getMessage());
					}
				}

				@Override
				public Object doinBackground(Object object) throws MyException {
					Map<String, String> map = new HashMap<String, String>();
					map.put("username", mInputUsername.getText().toString());
					map.put("phone", mInputPhoneNumber.getText().toString());
					MyJson result = (MyJson) new MyJson().postInfo(MyUrl.sendVerificationCode, map);
					return result.getVerificationCode();
				}

			});
		}
	}

	/**
	 * 检查手机号是否合法
	 */
	public boolean checkPhone(String phone) {
		// Accepts any 11-character string starting with "1", e.g. "13800000000" passes and
		// "23800000000" fails; the other characters are not checked to be digits.
		if (phone.startsWith("1") && phone.length() == 11) {
			return true;
		}
		return false;
	}

	public boolean checkAccountOK() {
		boolean ok = false;
		String input = mInputPhoneNumber.getText().toString();
		// An empty phone and a malformed phone both show the same hint.
		if (input == null || input.length() == 0 || !checkPhone(input)) {
			MyToast.show(getActivity(), mInputPhoneNumber.getHint());
			return ok;
		}

		ok = true;
		return ok;
	}

	/**
	 * Checks in order the phone, the SMS code (reset mode only), the password, the confirmation,
	 * then that both passwords match; the first failure toasts and returns false.
	 */
	public boolean checkInputOK() {
		boolean ok = false;
		if (checkAccountOK()) {
			String input;
			if (!mIsRegister) {// 找密码时
				input = mInputSmsCode.getText().toString();
				if (input == null || input.length() == 0) {
					MyToast.show(getActivity(), mInputSmsCode.getHint());
					return ok;
				}
			}
			input = mPassword.getText().toString();
			if (input == null || input.length() == 0) {
				MyToast.show(getActivity(), mPassword.getHint());
				return ok;
			}

			input = mPasswordAgain.getText().toString();
			if (input == null || input.length() == 0) {
				MyToast.show(getActivity(), mPasswordAgain.getHint());
				return ok;
			}

			if (!mPassword.getText().toString().equals(input)) {
				MyToast.show(getActivity(), getResources().getString(R.string.cpf_password_not_consistency));
				return ok;
			}

			ok = true;
		}

		return ok;
	}

	/**
	 * 注册
	 */
	public void register() {
		String recommendUser;
		String phoneNumber;
		String smsCode;
		String password;
		String progressText;
		recommendUser = mInputRecommendUser.getText().toString();
		phoneNumber = mInputPhoneNumber.getText().toString();
		smsCode = mInputSmsCode.getText().toString();
		password = mPassword.getText().toString();
		if (mIsRegister)
			progressText = getResources().getString(R.string.regist);
		else
			progressText = getResources().getString(R.string.reseting_password);
		// Register sends the phone and password; reset also sends the SMS code; the username and
		// recommender fields are not sent by either.
		if (mIsRegister)
			eventBus.pushEvent(EventCode.HTTP_REGISTER, phoneNumber, password);
		else
			eventBus.pushEvent(EventCode.HTTP_FORGETPASSWORD, phoneNumber, password, smsCode);
	}

	/**
	 * Holds the fragment only weakly, so a countdown still running does not keep a destroyed
	 * fragment in memory.
	 */
	public static class MyCountDownTimer extends CountDownTimer {
		WeakReference<Fragment> mFragmentRef;

		public MyCountDownTimer(Fragment fragment, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			mFragmentRef = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			RegisterFragment fragment = (RegisterFragment) mFragmentRef.get();
			// Integer division already truncates, so 45300 ms left shows prefix, 45, suffix.
			if (fragment != null)
				fragment.mSendSms.setText(fragment.mSendSms.getResources().getString(R.string.rf_resend_vcode_prefix) + Math.round(millisUntilFinished / 1000) + fragment.mSendSms.getResources().getString(R.string.rf_resend_vcode_suffix));
		}

		@Override
		public void onFinish() {
			RegisterFragment fragment = (RegisterFragment) mFragmentRef.get();
			if (fragment != null) {
				fragment.mSendSms.setBackgroundResource(com.tallavel.lib.R.drawable.rounded_rectangle_green);
				fragment.mSendSms.setText(fragment.mSendSms.getResources().getString(R.string.rf_send_vcode));
				fragment.mSendSms.setOnClickListener(fragment);
			}
			// Cleared even when the fragment is gone, so the next sendSms call is allowed.
			mTimer = null;
		}

	}

	@Override
	public void onEventRunEnd(Event event) {
		// Nothing is left to update once the user has left the screen.
		if(getActivity()==null){
			return;
		}
		// On success the username and password are read from return parameters 1 and 2. They are
		// saved through MyApp and written into the stored LOGIN_USER User, which is created if
		// absent, before the mode-specific toast and the RESULT_OK finish.
		if(event.getEventCode()==EventCode.HTTP_REGISTER||event.getEventCode()==EventCode.HTTP_FORGETPASSWORD){
			if(event.isSuccess()){
				String username=(String) event.getReturnParamAtIndex(1);
				String passwrod=(String) event.getReturnParamAtIndex(2);
				MyApp.saveLoginInfo("", username, passwrod);
				PreManager.instance();
				User user=PreManager.get(getActivity().getApplicationContext(), AppContext.LOGIN_USER, User.class);
				if(user==null){
					user=new User();
				}
				user.setLogin_username(username);
				user.setLogin_password(passwrod);
				PreManager.instance();
				PreManager.put(getActivity().getApplicationContext(), AppContext.LOGIN_USER, user);//存储该用户信息
				MyToast.show(getActivity(), getResources().getString(mIsRegister ? R.string.regist_success : R.string.reset_password_success));
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}else{
				// On failure an exception message is preferred; otherwise the result_text of the
				// BaseBean at index 0 is shown.
				Exception exception = event.getFailException();
				if(exception != null){
					MyToast.showFailure(getActivity(), exception.getMessage());
				}else{
					BaseBean base=(BaseBean) event.getReturnParamAtIndex(0);
					MyToast.show(getActivity(), base.getResult_text());
				}
			}
		}
	}
}
