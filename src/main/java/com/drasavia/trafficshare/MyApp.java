/*
 * Application subclass that, at process start, schedules the repeating alarm, loads the traffic
 * snapshot, starts TService and logs in again on a background thread using the credentials saved
 * under AppContext.LOGIN_USER. The login request goes out as an HTTP_LOGIN event on a static
 * EventBus whose listener is this application. onEventRunEnd persists the returned user and copies
 * it into the shared static mUserInfo. logout undoes this state: cookies, saved Wi-Fi configs,
 * traffic snapshot, hotspot, stored user and mUserInfo. The static helpers read the stored user
 * through PreManager and need onCreate to have assigned instance first.
 */
package com.drasavia.trafficshare;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.drasavia.trafficshare.current.AppContext;
import com.drasavia.trafficshare.current.Event;
import com.drasavia.trafficshare.current.EventBus;
import com.drasavia.trafficshare.current.EventCode;
import com.drasavia.trafficshare.current.EventListener;
import com.drasavia.trafficshare.current.PreManager;
import com.drasavia.trafficshare.current.bean.Bills;
import com.drasavia.trafficshare.current.bean.LoginMsgBean;
import com.drasavia.trafficshare.current.bean.User;
import com.drasavia.trafficshare.data.UserInfo;
import com.drasavia.trafficshare.tools.MyAlarmReceiver;
import com.drasavia.trafficshare.tools.MyJson;
import com.drasavia.trafficshare.tools.MyTrafficStatistic;
import com.drasavia.trafficshare.tools.TService;
import com.umeng.analytics.MobclickAgent;
import com.tallavel.tools.MyApplication;
import com.symeto.lib.exception.MyException;
import com.symeto.lib.tools.AlarmReceiver;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import org.apache.http.util.TextUtils;

/**
 * 创建一个自己的 Application 子类
 */
public class MyApp extends MyApplication implements EventListener {

    /**
     * Prefix handed to removeWiFiConfigs in logout to select which saved networks are removed.
     */
    public static final String SSID_PREFIX = "RDDX_";


    public static boolean isLogin = false;
    // 支付宝检验
    public static String ALIPAY_SERVICE = "mobile.securitypay.pay";
    public static String ALIPAY_SUBJECT = "积分购买";
    public static String ALIPAY_BODY = "积分购买";

    /**
     * Returns the same object as getApp, typed as the base class.
     */
    public static MyApplication getInstance(){
        return getApp();
    }

    public static Bills mBills;
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because every static helper below reaches the context through getApp().
        instance = this;
        // The base receiver's alarm action is set to this app's action before the repeating alarm
        // is scheduled on the next line.
        AlarmReceiver.ACTION_ALARM_ALERT = MyAlarmReceiver.ACTION_ALARM_ALERT;

        MyAlarmReceiver.setRepeating(instance, MyAlarmReceiver.mRepeatMillis);
        mTrafficStatistic.loadSnapShotAndCheck(instance);
        startService();
        loginByThread();

        // 禁用自动页面统计
        MobclickAgent.openActivityDurationTrack(false);
    }

    public static MyApp getApp(){
        // The cast is only meaningful once onCreate has assigned instance.
        return (MyApp)instance;
    }


    // 用户信息
    public static UserInfo mUserInfo = new UserInfo();
    // 流量统计
    public static MyTrafficStatistic mTrafficStatistic = new MyTrafficStatistic();

    /**
     * Created in loginByThread; until then login(String, String) would dereference null.
     */
    private static EventBus eventBus ;

    public static boolean isLogin(){
        PreManager.instance();
        User user = PreManager.get(getApp().getApplicationContext(), AppContext.LOGIN_USER, User.class);
        // Counts as logged in only when a stored User exists with a non-empty user_id; the stored
        // login name and password are not checked.
        if(user == null || TextUtils.isEmpty(user.getUser_id())) {
            return false;
        }else {
            return true;
        }
    }

    private void loginByThread() {
        // The bus and its listener are set up on the main thread before the worker starts, so
        // login() on the worker always finds eventBus assigned.
        eventBus = new EventBus();
        eventBus.setListener(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // prepare gives this worker a message queue before login runs, and loop then keeps
                // the thread processing messages instead of exiting.
                Looper.prepare();
                login();
                Looper.loop();
            }
        }).start();
    }

    public static boolean login(){
        // Becomes true whenever no exception escapes, including when the credentials are empty and
        // nothing is sent; the server's answer arrives later in onEventRunEnd.
        boolean ret = false;
        try {
            login(getAccountNew(),getPasswordNew());
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String getAccountNew() {
        PreManager.instance();
        User user = PreManager.get(getApp().getApplicationContext(), AppContext.LOGIN_USER, User.class);
        // An empty string rather than null when nothing is stored, which makes login(String,
        // String) skip the request.
        if(user == null || TextUtils.isEmpty(user.getLogin_username())) {
             return "";
        }
        return user.getLogin_username();
    }

    public static String getPasswordNew() {
        PreManager.instance();
        User user = PreManager.get(getApp().getApplicationContext(), AppContext.LOGIN_USER, User.class);
        // Same empty-string rule as getAccountNew.
        if(user == null || TextUtils.isEmpty(user.getLogin_password())) {
             return "";
        }
        return user.getLogin_password();
    }

    public static void login(String userCode, String pass) throws MyException {
        // Dispatches only when both values are non-empty; the reply is delivered asynchronously to
        // onEventRunEnd.
        if(!TextUtils.isEmpty(userCode) && !TextUtils.isEmpty(pass))
            eventBus.pushEvent(EventCode.HTTP_LOGIN, userCode, pass);
    }

    @Override
    public void onEventRunEnd(Event event) {
        if (EventCode.HTTP_LOGIN == event.getEventCode()) {
            if (event.isSuccess()) {
                // On success the first return parameter is the LoginMsgBean; its data is persisted
                // before mUserInfo is filled, so isLogin and the credential getters see the new
                // user.
                LoginMsgBean loginMsgBean = (LoginMsgBean) event.getReturnParamAtIndex(0);
                PreManager.instance();
                PreManager.put(getApplicationContext(), AppContext.LOGIN_USER, loginMsgBean.getData());
                saveLoginInfo(loginMsgBean);
            } else {
                Exception exception = event.getFailException();
                if (exception != null) {
                    // A failure carrying an exception is shown to the user as a long Toast with
                    // its message.
                    Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    LoginMsgBean loginMsgBean = (LoginMsgBean) event.getReturnParamAtIndex(0);
                }

            }
        }
    }

    public static void saveLoginInfo(LoginMsgBean loginMsgBean) {
        // A bean with no user_id leaves mUserInfo as it was.
        if (loginMsgBean != null && !TextUtils.isEmpty(loginMsgBean.getData().getUser_id())) {

            mUserInfo.mIsLogin = true;
            mUserInfo.mAddress = loginMsgBean.getData().getAddress();
            mUserInfo.mEmail = loginMsgBean.getData().getEmail();
            mUserInfo.mId = loginMsgBean.getData().getUser_id();
            mUserInfo.mNickname = loginMsgBean.getData().getUsername();
            mUserInfo.mPassword = loginMsgBean.getData().getLogin_password();
            mUserInfo.mPhone = loginMsgBean.getData().getPhone();
            mUserInfo.mUsername = loginMsgBean.getData().getLogin_username();
            mUserInfo.mScore= loginMsgBean.getData().getCredits();
            mUserInfo.mMoney = loginMsgBean.getData().getMoney();

        }
    }

    /**
     * 静态的退出登录函数
     */
    public static void logout(Context context) {
        // Cookies held by MyJson are cleared before the local login state.
        MyJson.mCookies = null;
        clearLoginInfo();
        // 移除Wi-Fi参数信息
        removeWiFiConfigs(MyApp.SSID_PREFIX);

        // 流量统计信息 - 快照重置
        mTrafficStatistic.reset(context);

        // The hotspot is switched off both when it is enabled and while it is still enabling.
        if (MyApp.mWifiApManager.isWifiApEnabled() || MyApp.mWifiApManager.isWifiApEnabling()) {
            MyApp.mWifiApManager.setWifiApEnabled(null, false);
        }
        // Overwrites the stored user with a new User instance, replacing the saved user_id and
        // credentials that isLogin and login() read.
        User user = new User();
        PreManager.instance();
        PreManager.put(getApp().getApplicationContext(), AppContext.LOGIN_USER, user);

        //清除用户信息
        mUserInfo = new UserInfo();
    }
    /**
     * 根据积分数 转为M
     * @param  points
     */
    public static String getDisplayPoints(String points){
        String display = "0";
        try {
             if(TextUtils.isEmpty(points)) {
                 display = "0";
             }else {
                // toPlainString expands exponent forms, so "2.5E6" becomes "2500000" before the
                // fraction cut and Long.valueOf below.
                String plainPoints = new BigDecimal(points).toPlainString();
                if(plainPoints.contains(".")) {
                    // The fraction is cut, not rounded: "2500000.9" becomes "2500000".
                    plainPoints =  plainPoints.substring(0, plainPoints.indexOf("."));
                }
                 display = getDisplayPoints(Long.valueOf(plainPoints));
             }
        }catch (Exception e){

        }
        // Empty input and any parse failure both yield "0".
        return display;
    }
    /**
     * 根据积分数 转为M
     * @param point
     */
    public static String getDisplayPoints(long point){

        BigDecimal points = new BigDecimal(point);
        BigDecimal million = new BigDecimal(1000000);
        // Keeps two significant digits with HALF_DOWN: 1,250,000 gives 1.25, an exact half,
        // rounded down to 1.2; 1,260,000 gives 1.3; 12,345,678 gives 12 and prints "12.0"; 0
        // prints "0.0" through float concatenation.
        MathContext mathContext = new MathContext(2,RoundingMode.HALF_DOWN);
        float display = points.divide(million,mathContext).floatValue();
        return ""+display;
    }

    public static float getMathRound(float d, int scale) {
        return 0;
    }

    private void startService() {
        Intent i = new Intent(this, TService.class);
        // TService receives the extra "action" set to "application_started".
        i.putExtra("action", "application_started");
        startService(i);
    }

}
