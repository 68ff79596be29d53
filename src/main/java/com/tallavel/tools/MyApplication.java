/*
 * Application subclass that keeps app-wide objects in static fields, creates the Wi-Fi managers in
 * onCreate and offers static helpers around them. checkValid asks a remote status endpoint on a
 * background thread whether the app may keep running; if not, it warns the user and exits. Login
 * data is stored as three SharedPreferences strings that are always written together.
 * removeWiFiConfigs depends on onCreate having set mWifiManager.
 */
package com.tallavel.tools;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.tallavel.wifiaputils.WifiApManager;
import com.symeto.lib.exception.MyException;
import com.symeto.lib.listener.OnBackAndPostListener;
import com.symeto.lib.network.JsonHelper;
import com.symeto.lib.network.NetworkUtil;
import com.symeto.lib.network.UrlConstruct;
import com.symeto.lib.photo.ImageCache;
import com.symeto.lib.tools.AlarmReceiver;
import com.symeto.lib.tools.MyHandler;
import com.symeto.lib.tools.MyToast;
import com.symeto.lib.tools.SharedPreferencesHelper;

import java.util.List;

public class MyApplication extends Application {
	public static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Created when the class loads; the other static fields stay null until assigned.
	 */
	public static MyHandler mHandler = new MyHandler();
	public static UrlConstruct mUrlConstruct;
	public static ImageCache mImageCache;
	public static WifiApManager mWifiApManager;
	public static WifiManager mWifiManager;

	@Override
	public void onCreate() {
		super.onCreate();
		MyException.closeDebug();
		mWifiApManager = new WifiApManager(this);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Does nothing without an open network. The background step posts to the status URL with this
	 * app's status name and reads the reply through checkAppValid. Only an explicit false result
	 * triggers the warning toast, cancels the alarm and, 2000 ms later, exits with status 4; a
	 * null result leaves the app running.
	 */
	public void checkValid() {
		if(NetworkUtil.isOpenNetwork(instance))
			mHandler.excuteByThread(null, null, 8, new OnBackAndPostListener() {

				@Override
				public void postExecute(Object result, Exception exception) {
					if (result != null && !(Boolean) result) {
						MyToast.show(getApplicationContext(), "程序异常，请联系供应商");
						AlarmReceiver.cancelAlarm(getApplicationContext());
						// The 2000 ms delay lets the toast appear before System.exit ends the
						// process.
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								System.exit(4);
							}
						}, 2000);
					}
				}

				@Override
				public Object doinBackground(Object params)
						throws MyException {
					return ((JsonHelper) new JsonHelper().postInfo(getappstatus
							+ getStatusName(MyApplication.instance), null))
							.checkAppValid();
				}
			});
	}

	/**
	 * Maps two known package names to their status names; any other package appends an empty name
	 * to the URL.
	 */
	private String getStatusName(Context context) {
		String pkgName = context.getPackageName();
		if (pkgName.equals("com.drasavia.trafficshare"))
			return "hotap";
		if (pkgName.equals("com.drasavia.parentsmeeting"))
			return "jiazhanghui";
		return "";
	}

	private static final String getappstatus = "http://www.appstatus.example/app/localuser/appkeys/api.php?m=version&a=getappstatus&name=";

	/**
	 * Clearing writes empty strings, which the getters below also return when nothing was saved,
	 * so a cleared login reads the same as no login.
	 */
	public static void clearLoginInfo() {
		SharedPreferencesHelper
				.saveString(getInstance(), "user_id", "");
		SharedPreferencesHelper.saveString(getInstance(), "account", "");
		SharedPreferencesHelper.saveString(getInstance(), "password", "");
	}

	public static void saveLoginInfo(String user_id, String account,
			String password) {
		SharedPreferencesHelper
				.saveString(getInstance(), "user_id", user_id);
		SharedPreferencesHelper.saveString(getInstance(), "account", account);
		SharedPreferencesHelper.saveString(getInstance(), "password",
				password);
	}
	
	public static String getLoginUserId() {
		return SharedPreferencesHelper.getString(getInstance(),
				"user_id", "");
	}

	public static String getAccount() {
		return SharedPreferencesHelper.getString(getInstance(),
				"account", "");
	}

	public static String getPassword() {
		return SharedPreferencesHelper.getString(getInstance(),
				"password", "");
	}

	/**
	 * Removes every saved network whose SSID contains subname, then saves the configuration once.
	 * Any exception, including a null mWifiManager before onCreate, is printed and swallowed.
	 */
	public static void removeWiFiConfigs(String subname) {
		try {
			List<WifiConfiguration> configs = mWifiManager
					.getConfiguredNetworks();
			if (configs != null) {
				for (WifiConfiguration config : configs) {
					if (config.SSID.contains(subname))
						mWifiManager.removeNetwork(config.networkId);
				}
				mWifiManager.saveConfiguration();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
