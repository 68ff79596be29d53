/*
 * Runs on each received broadcast. It re-arms the MyAlarmReceiver alarm, then checks whether Wi-Fi
 * is connected or the device hotspot is on. In either case it resets the shared
 * MyApp.mTrafficStatistic counters when the snapshot has expired or the connection status changed.
 * After the reset, a toast appears only for SSIDs containing MyApp.SSID_PREFIX.
 */
package com.drasavia.trafficshare.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.drasavia.trafficshare.MyApp;
import com.symeto.lib.network.NetworkUtil;
import com.symeto.lib.tools.MyToast;
import com.symeto.lib.tools.SharedPreferencesHelper;

/**
 * 网络状态变化监听
 *
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "网络状态改变");
        // Schedules the alarm again at mRepeatMillis (10 seconds) on every broadcast.
        MyAlarmReceiver.setRepeating(context, MyAlarmReceiver.mRepeatMillis);
        //检查连接状态
        if (NetworkUtil.isOpenWiFi(context)) { //WIFI
            // 1000 * 200 = 200000 is the validity window passed in; either an expired snapshot or
            // a changed status leads to a reset.
            if (!MyApp.mTrafficStatistic.isSnapShotValid(1000 * 200)
                    || MyApp.mTrafficStatistic.isConnectionStatusChanged(context)) {
                onWifiConnected(context);
            }
        } else if (MyApp.mWifiApManager.isWifiApEnabled()) { //AP
            if (!MyApp.mTrafficStatistic.isSnapShotValid(1000 * 200)
                    || MyApp.mTrafficStatistic.isConnectionStatusChanged(context)) {
                onApConnected(context);
            }
        }
    }

    public void onWifiConnected(Context context) {
        // The reset happens before the SSID check, so counters restart for any Wi-Fi network, not
        // only prefixed ones.
        MyApp.mTrafficStatistic.reset(context);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String SSID;
        WifiInfo info = wifi.getConnectionInfo();
        if (info != null) {
            SSID = info.getSSID();
            if (SSID != null && SSID.contains(MyApp.SSID_PREFIX)) {
                MyToast.show(context, "热点已成功连接");
            }
        }
    }

    public void onApConnected(Context context) {
        MyApp.mTrafficStatistic.reset(context);
        WifiConfiguration config = MyApp.mWifiApManager.getWifiApConfiguration();
        String SSID;
        if (config != null) {
            SSID = config.SSID;
        } else {
            // Falls back to the SSID stored under "AP_SSID" when the hotspot configuration is
            // unavailable.
            SSID = SharedPreferencesHelper.getString(context, "AP_SSID", "");
        }
        if (SSID.contains(MyApp.SSID_PREFIX)) {
            MyToast.show(context, "热点已成功开启");
        }
    }
}
