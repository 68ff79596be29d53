/*
 * Plain holder for one traffic report: user id, mobile and Wi-Fi volumes, SSID, BSSID and time,
 * all as strings.
 */
package com.drasavia.trafficshare.data;

public class ReportVolumn {
    public String mUserId;
    public String mMobileVolumn;
    public String mWifiVolumn;
    public String mSSID;
    public String mBSSID;
    public String mTime;
}
