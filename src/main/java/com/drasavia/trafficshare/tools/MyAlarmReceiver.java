/*
 * Runs on each alarm tick. Every sixth tick it asks the shared traffic statistic to check and
 * report. While a prefixed hotspot is on, it enforces the monthly sharing limit by switching the
 * hotspot off. Otherwise it starts MyJson.setAP in the background until the "AP_SET" preference is
 * true.
 */
package com.drasavia.trafficshare.tools;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;

import com.drasavia.trafficshare.MyApp;
import com.symeto.lib.tools.AlarmReceiver;
import com.symeto.lib.tools.MyToast;
import com.symeto.lib.tools.SharedPreferencesHelper;

/**
 * 定时任务：检测流量上报，检查热点月流量上限
 *
 */
public class MyAlarmReceiver extends AlarmReceiver {
    public static final String ACTION_ALARM_ALERT = "com.drasavia.trafficshare.ALARM_ALERT";

    public static int mCount = 0;
    public static final long mRepeatMillis = 10 * 1000;

    /*
     * 此方法相当于定时器，被重复调用
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        super.onReceive(context, intent);
        //1分钟上报一次
        mCount++;
        if (mCount == 6) {
            mCount = 0;
            MyApp.mTrafficStatistic.checkAndReportByThread(context);
        }

        if (MyApp.mWifiApManager.isWifiApEnabled()) {
            WifiConfiguration config = MyApp.mWifiApManager.getWifiApConfiguration();
            String SSID;
            if (config != null) {
                SSID = config.SSID;
            } else {
                // Uses the stored "AP_SSID" when the hotspot configuration cannot be read.
                SSID= SharedPreferencesHelper.getString(context, "AP_SSID", "");
            }
            if (SSID.contains(MyApp.SSID_PREFIX)) {
                //开启热点时检测月流量上限
                long monthShared = MyTrafficStatistic.getMonthShared(context);
                long monthLimit = MyTrafficStatistic.getMonthLimit(context);
                // A limit of zero or less disables the cap. For example, with a limit of 500 and
                // 500 shared, the hotspot is switched off.
                if (monthLimit > 0 && monthShared >= monthLimit) {
                    MyToast.show(context, "本月分享流量已达到上限，将关闭热点！");
                    MyApp.mWifiApManager.setWifiApEnabled(null, false);
                } else if (!SharedPreferencesHelper.getBoolean(context, "AP_SET", false)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MyJson.setAP(context);
                        }
                    }).start();
                }
            }
        }
    }
}
