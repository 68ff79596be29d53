/*
 * Measures Wi-Fi and mobile traffic between snapshots, adds it to per-account counters in shared
 * preferences and reports it through MyJson. checkAndReport is the entry point, called directly or
 * on a new thread through checkAndReportByThread. It takes a fresh snapshot, then counts prefixed
 * Wi-Fi use as consumed traffic or prefixed hotspot use as shared traffic, reports that delta, and
 * finally resends any stored reports. The in-memory totals cover the time since the last reset,
 * while the saved counters are kept per month and in total.
 */
package com.drasavia.trafficshare.tools;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.drasavia.trafficshare.MyApp;
import com.tallavel.wifiaputils.WifiApManager;
import com.symeto.lib.network.NetworkUtil;
import com.symeto.lib.network.TrafficStatistic;
import com.symeto.lib.tools.SharedPreferencesHelper;
import com.symeto.lib.tools.ToolsUtil;

import java.util.Date;

public class MyTrafficStatistic extends TrafficStatistic
{

	/**
	 * 当前连接累计通过的Wi-Fi流量（单位：字节byte）
	 */
	public long mTotalConsumed;

	/**
	 * 当前热点累计通过的Wi-Fi流量（单位：字节byte）
	 */
	public long mTotalShared;

	/**
	 * Clears the in-memory totals along with the base snapshot state, and leaves the saved monthly
	 * and total counters unchanged.
	 */
	@Override
	public void reset(Context context)
	{
		super.reset(context);
		mTotalShared = 0;
		mTotalConsumed = 0;
	}

	public void loadSnapShotAndCheck(Context context)
	{
		loadSnapShot(context);

		// Resets when the loaded snapshot fails isSnapShotValid(200000) or the connection status
		// has changed, so the next delta is not measured against that snapshot.
		if(!isSnapShotValid(200000) || isConnectionStatusChanged(context))
			reset(context);
	}

	/**
	 * Starts a new thread on every call so the caller does not wait for the snapshot, login and
	 * report work.
	 */
	public void checkAndReportByThread(final Context context)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				checkAndReport(context);
			}
		}).start();
	}

	public void checkAndReport(Context context)
	{
		// Order matters here: the stored snapshot is loaded and checked, marked as the last one,
		// and a fresh one is taken and saved, all before any volume is read below.
		loadSnapShotAndCheck(context);
		setLastSnapShot();
		getSnapShot(context);
		saveSnapShot(context);
		if(NetworkUtil.isOpenNetwork(context))
		{
			// Tries to log in once when logged out. The second check skips reporting if that
			// attempt did not succeed.
			if(!MyApp.isLogin())
				MyApp.login();

			if(MyApp.isLogin())
			{
				try {
				if(NetworkUtil.isOpenWiFi(context))
				{
					WifiManager manager =(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wi = manager.getConnectionInfo();

					// Only Wi-Fi networks whose SSID contains MyApp.SSID_PREFIX count as consumed
					// traffic, and the check also guards against a null SSID.
					if(wi != null && wi.getSSID() != null && wi.getSSID().contains(MyApp.SSID_PREFIX))
					{
						long v = getWifiVolumn();

						mTotalConsumed += v;
						long monthConsumed = getMonthConsumed(context) + v;
						saveMonthConsumed(context, monthConsumed);
						long totalConsumed = getTotalConsumed(context) + v;
						saveTotalConsumed(context, totalConsumed);

						// Consumed Wi-Fi traffic is sent as a negative number: for v = 1500 the
						// Wi-Fi value is "-1500" and the mobile value is null.
						MyJson.reportVolumn(context, mSnapTime, wi.getSSID(), wi.getBSSID(), (0l - v) + "", null);
					}

				}
				else if(MyApp.mWifiApManager.isWifiApEnabled())//打开了移动热点
				{
					WifiConfiguration config = MyApp.mWifiApManager.getWifiApConfiguration();


					String SSID = null;
					String BSSID = null;
					if(config != null)
						SSID = config.SSID;
					else
						SSID = SharedPreferencesHelper.getString(context, "AP_SSID", "");

					if(config != null)
						BSSID = config.BSSID;
					else
						BSSID = WifiApManager.getMacAddress(context);

					if(SSID.contains(MyApp.SSID_PREFIX))
					{
						if(!SharedPreferencesHelper.getBoolean(context, "AP_SET", false))
							MyJson.setAP(context);

						// Only traffic that went through both sides counts as shared. For example,
						// Wi-Fi 3000 and mobile 2500 adds 2500 to the shared counters.
						long v = Math.min(getWifiVolumn(), getMobileVolumn());

						mTotalShared += v;

						long monthShared = getMonthShared(context) + v;
						saveMonthShared(context, monthShared);

						long totalShared = getTotalShared(context) + v;
						saveTotalShared(context, totalShared);

						// The report sends the raw Wi-Fi and mobile volumes, not the minimum used
						// for the local counters.
						MyJson.reportVolumn(context, mSnapTime, SSID, BSSID, getWifiVolumn() + "", getMobileVolumn() + "");
					}
				}
				} catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Runs in finally so stored reports are resent even if the current report
					// threw, but only while the network is open and the user is logged in.
					MyJson.reportLostVolumn(context, MyApp.mUserInfo.mId);
				}
			}
		}
	}

	public static void saveMonthConsumed(Context context, long volumn)
	{
		// The key includes the local month, so a new month reads the default of 0 and starts a
		// fresh count.
		String key = "monthConsumed_" + ToolsUtil.getLocalMonth(new Date());
		saveVolumn(context, key, volumn);
	}

	public static long getMonthConsumed(Context context)
	{
		String key = "monthConsumed_" + ToolsUtil.getLocalMonth(new Date());
		return getVolumn(context, key);
	}

	public static void saveMonthShared(Context context, long volumn)
	{
		String key = "monthShared_" + ToolsUtil.getLocalMonth(new Date());
		saveVolumn(context, key, volumn);
	}

	public static long getMonthShared(Context context)
	{
		String key = "monthShared_" + ToolsUtil.getLocalMonth(new Date());
		return getVolumn(context, key);
	}

	public static void saveLostConsumed(Context context, long volumn)
	{
		saveVolumn(context, "lostConsumed", volumn);
	}

	public static long getLostConsumed(Context context)
	{
		return getVolumn(context, "lostConsumed");
	}

	public static void saveLostShared(Context context, long volumn)
	{
		saveVolumn(context, "lostShared", volumn);
	}

	public static long getLostShared(Context context)
	{
		return getVolumn(context, "lostShared");
	}

	public static void saveTotalConsumed(Context context, long volumn)
	{
		saveVolumn(context, "totalConsumed", volumn);
	}

	public static long getTotalConsumed(Context context)
	{
		return getVolumn(context, "totalConsumed");
	}

	public static void saveTotalShared(Context context, long volumn)
	{
		saveVolumn(context, "totalShared", volumn);
	}

	public static long getTotalShared(Context context)
	{
		return getVolumn(context, "totalShared");
	}

	public static void saveMonthLimit(Context context, long volumn)
	{
		saveVolumn(context, "monthLimit", volumn);
	}

	public static long getMonthLimit(Context context)
	{
		return getVolumn(context, "monthLimit");
	}

	public static void saveVolumn(Context context, String key, long volumn)
	{
		// Every counter key is prefixed with the current account, so each account keeps separate
		// totals.
		SharedPreferencesHelper.saveLong(context, MyApp.getAccount() + key, volumn);
	}

	public static long getVolumn(Context context, String key)
	{
		// A counter that was never saved reads as 0.
		return SharedPreferencesHelper.getLong(context, MyApp.getAccount() + key, 0);
	}
}
