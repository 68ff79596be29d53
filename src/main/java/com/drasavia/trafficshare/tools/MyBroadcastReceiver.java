/*
 * Handles Wi-Fi scan-result broadcasts. It keeps the networks whose SSID contains
 * MyApp.SSID_PREFIX in a static list. When mobile data is on, Wi-Fi is off and auto-connect is
 * allowed, a background thread picks the strongest match. It requests that hotspot's password
 * through an HTTP_GETAP event. On success it connects, then waits for Wi-Fi and resets the shared
 * traffic statistics so counting starts on the new link.
 */
package com.drasavia.trafficshare.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.SystemClock;

import com.farproc.wifi.connecter.Wifi;
import com.drasavia.trafficshare.MyApp;
import com.drasavia.trafficshare.current.Event;
import com.drasavia.trafficshare.current.EventBus;
import com.drasavia.trafficshare.current.EventCode;
import com.drasavia.trafficshare.current.EventListener;
import com.drasavia.trafficshare.current.bean.HotspotMsgBean;
import com.drasavia.trafficshare.data.Hotspot;
import com.symeto.lib.network.NetworkUtil;
import com.symeto.lib.tools.MyToast;
import com.symeto.lib.tools.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi扫描结果广播监听：扫描到热点时自动连接信号最强的热点
 *
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
    /**
     * Same string as WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.
     */
    private static final String ACTION_SCAN_RESULTS = "android.net.wifi.SCAN_RESULTS";
    /**
     * Replaced with a fresh list on every scan broadcast and filled with prefixed results only; it
     * is public static, so other code can read the last filtered scan.
     */
    public static List<ScanResult> mRddxList;

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ACTION_SCAN_RESULTS)) {
            List<ScanResult> results = MyApp.mWifiManager.getScanResults(); //返回上次扫描的结果
            mRddxList = new ArrayList<>();
            if (results != null) {
                for (ScanResult r : results) {
                    if (r.SSID != null && r.SSID.contains(MyApp.SSID_PREFIX)) {
                        mRddxList.add(r);
                    }
                }
                // Auto-connect needs at least one prefixed network, mobile data on, Wi-Fi not
                // connected, and the "autoConnect" preference, which defaults to true.
                if (mRddxList.size() > 0
                        && NetworkUtil.isOpenMobile(context)
                        && !NetworkUtil.isOpenWiFi(context)
                        && SharedPreferencesHelper.getBoolean(context, "autoConnect", true)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //判断信号最强的wifi
                            int signal = -100;
                            ScanResult result = null;
                            for (ScanResult r : mRddxList) {
                                // The result == null test always takes the first entry, even if it
                                // is weaker than -100. Ties keep the earlier one, e.g. levels -70,
                                // -55, -55 pick the second.
                                if (result == null || r.level > signal) {
                                    signal = r.level;
                                    result = r;
                                }
                            }
                            // Final copy so the anonymous listener can capture the chosen scan
                            // result.
                            final ScanResult ap = result;
                            try {
                                //扫描到已启动的ap，进行连接
                                EventBus eventBus = new EventBus();
                                eventBus.setListener(new EventListener() {
                                    @Override
                                    public void onEventRunEnd(Event event) {

                                        if (EventCode.HTTP_GETAP == event.getEventCode()) {
                                            if (event.isSuccess()) {
                                                HotspotMsgBean hotspotMsgBean = (HotspotMsgBean) event.getReturnParamAtIndex(0);
                                                // Only the first hotspot in the returned list is
                                                // used for its password.
                                                Hotspot hotspot = hotspotMsgBean.getData().get(0);
                                                // Saved configurations matching the prefix are
                                                // removed before adding the new network.
                                                MyApp.removeWiFiConfigs(MyApp.SSID_PREFIX);
                                                if (Wifi.connectToNewNetwork(context, MyApp.mWifiManager, ap, hotspot.pass, 10)) {
                                                    // Counters are reset right after the connect
                                                    // request, and again when Wi-Fi actually comes up.
                                                    MyApp.mTrafficStatistic.reset(context);
                                                    // Polls up to 600 × 100 ms = 60 seconds, blocking
                                                    // whichever thread delivers the event. If Wi-Fi
                                                    // never opens, only the first reset stands.
                                                    for (int i = 0; i < 600; i++) {
                                                        if (NetworkUtil.isOpenWiFi(context)) {
                                                            MyApp.mTrafficStatistic.reset(context);
                                                            break;
                                                        }
                                                        SystemClock.sleep(100);
                                                    }
                                                }
                                            } else {
                                                // A transport exception takes precedence; otherwise
                                                // the message carried in the returned bean is shown.
                                                Exception exception = event.getFailException();
                                                if (exception != null) {
                                                    MyToast.showFailure(context, exception.getMessage());
                                                } else {
                                                    HotspotMsgBean hotspotMsgBean = (HotspotMsgBean) event.getReturnParamAtIndex(0);
                                                    MyToast.showFailure(context, hotspotMsgBean.getMessage());
                                                }
                                            }
                                        }
                                    }
                                });
                                // The event carries the user id, SSID and BSSID, in that order,
                                // for the hotspot lookup.
                                eventBus.pushEvent(EventCode.HTTP_GETAP, MyApp.mUserInfo.mId, ap.SSID, ap.BSSID);
                            } catch (Exception e) {
                                // Failures while setting up or pushing the event are only printed,
                                // so auto-connect silently does nothing for this scan.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    }
}
