/*
 * Records two snapshots of device traffic and wireless state, a current one and the previous one,
 * and computes the mobile and Wi-Fi bytes used between them or since the current one. getSnapShot
 * fills the current fields from TrafficStats and from the Wi-Fi or hotspot manager, and
 * setLastSnapShot copies the current fields into the last ones. saveSnapShot and loadSnapShot
 * write both sets to shared preferences and read them back under matching keys. A counter of -1
 * means it was never captured, and the delta methods then return 0. Wi-Fi traffic is always
 * derived as total traffic minus mobile traffic.
 */
package com.symeto.lib.network;

import android.content.Context;
import android.net.TrafficStats;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tallavel.wifiaputils.WifiApManager;
import com.symeto.lib.tools.SharedPreferencesHelper;
import com.symeto.lib.tools.ToolsUtil;

import java.util.Date;

/**
 * @ClassName TrafficStatistic
 * @Description 记录当前网络流量的进度变化
 */
public class TrafficStatistic {

	//上次快照的时间
	public String mLastSnapTime = null;
	//上次的手机网络流量数值
	public long mLastMobileRxBytes = -1, mLastMobileTxBytes = -1;
	//上次的总网络流量数值
	public long mLastTotalRxBytes = -1, mLastTotalTxBytes = -1;
	//上次无线网的ssid
	public String mLastSSID;
	//上次无线网的bssid
	public String mLastBSSID;
	//上次的wifi是否可用
	public boolean mLastIsWifiEnable;
	//上次wifi热点是否可用
	public boolean mLastIsAPEnable;

	//当前快照的时间
	public String mSnapTime = ToolsUtil.getLocalDateTime(new Date());
	//当前的手机网络流量数值
	public long mMobileRxBytes = -1, mMobileTxBytes = -1;
	//当前的总网络流量数值
	public long mTotalRxBytes = -1, mTotalTxBytes = -1;
	//当前的无线网ssid
	public String mSSID;
	//当前无线网的bssid
	public String mBSSID;
	//当前的wifi是否可用
	public boolean mIsWifiEnable;
	//当前wifi热点是否可用
	public boolean mIsAPEnable;

	/**
	 * The counters start at -1 while mSnapTime is already set to the creation time, so
	 * isSnapShotValid stays false until getSnapShot or loadSnapShot runs.
	 */
	public TrafficStatistic() {
	}

	/**
	 * @Title: reset 
	 * @Description: 重置当前流量数据
	 */
	public void reset(Context context){
		// Capturing before copying leaves the current and last sets identical, so every
		// between-snapshot delta is 0 right after a reset, and both sets are then persisted.
		getSnapShot(context);
		setLastSnapShot();
		saveSnapShot(context);
	}
	
	/**
	 * @Title: setLastSnapShot 
	 * @Description: 设置上一个快照
	 */
	public void setLastSnapShot() {
		// To roll forward, call this before a new getSnapShot so the old current values become the
		// last ones; reset calls it afterwards, which makes both sets equal.
		mLastSnapTime = mSnapTime;
		mLastSSID = mSSID;
		mLastBSSID = mBSSID;
		mLastIsAPEnable = mIsAPEnable;
		mLastIsWifiEnable = mIsWifiEnable;
		mLastMobileRxBytes = mMobileRxBytes;
		mLastMobileTxBytes = mMobileTxBytes;
		mLastTotalRxBytes = mTotalRxBytes;
		mLastTotalTxBytes = mTotalTxBytes;
	}

	/**
	 * @Title: getMobileBytes 
	 * @Description: 获取手机网络流量总数
	 */
	public long getMobileBytes() {
		// Unlike getSnapShot, this does not replace TrafficStats.UNSUPPORTED values with 0.
		return TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
	}

	/**
	 * @Title: getTotleBytes 
	 * @Description: 获取网络流量总数
	 */
	public long getTotleBytes() {
		return TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
	}

	/**
	 * @Title: getWifiBytes 
	 * @Description: 获取Wifi网络流量总数
	 */
	public long getWifiBytes() {
		// Wi-Fi is taken as every interface minus mobile: a total of 5000 and a mobile count of
		// 1200 give 3800.
		return getTotleBytes() - getMobileBytes();
	}

	/**
	 * @Title: getSnapShot 
	 * @Description: 获取当前状态快照
	 */
	public void getSnapShot(Context context) {
		// The time is stored as a local date-time string, and the validity checks parse it back
		// with ToolsUtil.getDateFromLocal.
		mSnapTime = ToolsUtil.getLocalDateTime(new Date());
		
		mMobileRxBytes = TrafficStats.getMobileRxBytes();
		mMobileTxBytes = TrafficStats.getMobileTxBytes();
		mTotalRxBytes = TrafficStats.getTotalRxBytes();
		mTotalTxBytes = TrafficStats.getTotalTxBytes();

		// Replacing UNSUPPORTED with 0 keeps the captured counters from matching the -1 "never
		// captured" marker used by the validity and delta checks.
		if (mMobileRxBytes == TrafficStats.UNSUPPORTED) {
			mMobileRxBytes = 0;
		}
		if (mMobileTxBytes == TrafficStats.UNSUPPORTED) {
			mMobileTxBytes = 0;
		}
		if (mTotalRxBytes == TrafficStats.UNSUPPORTED) {
			mTotalRxBytes = 0;
		}
		if (mTotalTxBytes == TrafficStats.UNSUPPORTED) {
			mTotalTxBytes = 0;
		}
		
		// Both flags are cleared first, but SSID and BSSID are only assigned when Wi-Fi or a
		// hotspot is found, so with neither they keep their earlier values.
		mIsAPEnable = false;
		mIsWifiEnable = false;
		if (NetworkUtil.isOpenWiFi(context)) {
			mIsWifiEnable = true;
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifi.getConnectionInfo();
			// Empty strings instead of null let the equals calls in isConnectionStatusChanged
			// compare against this snapshot.
			if (wifiInfo == null) {
				mSSID = "";
				mBSSID = "";
			} else {
				mSSID = wifiInfo.getSSID();
				mBSSID = wifiInfo.getBSSID();
			}
		} else {
			// The hotspot is only checked when Wi-Fi is not open, so both flags are never true
			// together.
			WifiApManager wifiApManager = new WifiApManager(context);
			if (wifiApManager.isWifiApEnabled()) {
				mIsAPEnable = true;
				// 热点配置为空时使用保存的ssid和bssid
				WifiConfiguration apConfig = wifiApManager.getWifiApConfiguration();
				if (apConfig == null){
					// The fallback keys AP_SSID and AP_BSSID are the same ones
					// isConnectionStatusChanged reads when the hotspot configuration is null.
					mSSID = SharedPreferencesHelper.getString(context, "AP_SSID", "");
					mBSSID = SharedPreferencesHelper.getString(context, "AP_BSSID", "");
				}else{
					mSSID = apConfig.SSID;
					mBSSID = apConfig.BSSID;
				}
			}
		}
	}

	/**
	 * @Title: saveSnapShot 
	 * @Description: 存储数据快照
	 */
	public void saveSnapShot(Context context){
		// Each key here must match the key loadSnapShot reads, or a saved value will come back as
		// that method's default.
		SharedPreferencesHelper.saveString(context, "lastSnapTime", mLastSnapTime);
		SharedPreferencesHelper.saveString(context, "lastSsid", mLastSSID);
		SharedPreferencesHelper.saveString(context, "lastBssid", mLastBSSID);
		SharedPreferencesHelper.saveBoolean(context, "lastIsApEnable", mLastIsAPEnable);
		SharedPreferencesHelper.saveBoolean(context, "lastIsWifiEnable", mLastIsWifiEnable);
		SharedPreferencesHelper.saveLong(context, "lastMobileRxBytes", mLastMobileRxBytes);
		SharedPreferencesHelper.saveLong(context, "lastMobileTxBytes", mLastMobileTxBytes);
		SharedPreferencesHelper.saveLong(context, "lastTotalRxBytes", mLastTotalRxBytes);
		SharedPreferencesHelper.saveLong(context, "lastTotalTxBytes", mLastTotalTxBytes); 
		SharedPreferencesHelper.saveString(context, "snapTime", mSnapTime);
		SharedPreferencesHelper.saveString(context, "ssid", mSSID);
		SharedPreferencesHelper.saveString(context, "bssid", mBSSID);
		SharedPreferencesHelper.saveBoolean(context, "isApEnable", mIsAPEnable);
		SharedPreferencesHelper.saveBoolean(context, "isWifiEnable", mIsWifiEnable);
		SharedPreferencesHelper.saveLong(context, "mobileRxBytes", mMobileRxBytes);
		SharedPreferencesHelper.saveLong(context, "mobileTxBytes", mMobileTxBytes);
		SharedPreferencesHelper.saveLong(context, "totalRxBytes", mTotalRxBytes);
		SharedPreferencesHelper.saveLong(context, "totalTxBytes", mTotalTxBytes); 
		SharedPreferencesHelper.saveString(context, "snapTime", mSnapTime);
	}
	
	/**
	 * @Title: loadSnapShot 
	 * @Description: 读取保存的数据快照
	 */
	public void loadSnapShot(Context context){
		// If nothing was saved, the null times and -1 counters make both validity checks return
		// false and the between-snapshot deltas return 0.
		mLastSnapTime = SharedPreferencesHelper.getString(context, "lastSnapTime", null);
		mLastSSID = SharedPreferencesHelper.getString(context, "lastSsid", "");
		mLastBSSID = SharedPreferencesHelper.getString(context, "lastBssid", "");
		mLastIsAPEnable = SharedPreferencesHelper.getBoolean(context, "lastIsApEnable", false);
		mLastIsWifiEnable = SharedPreferencesHelper.getBoolean(context, "lastIsWifiEnable", false);
		mLastMobileRxBytes = SharedPreferencesHelper.getLong(context, "lastMobileRxBytes", -1);
		mLastMobileTxBytes = SharedPreferencesHelper.getLong(context, "lastMobileTxBytes", -1);
		mLastTotalRxBytes = SharedPreferencesHelper.getLong(context, "lastTotalRxBytes", -1);
		mLastTotalTxBytes = SharedPreferencesHelper.getLong(context, "lastTotalTxBytes", -1); 
		mSnapTime = SharedPreferencesHelper.getString(context, "snapTime", null);
		mSSID = SharedPreferencesHelper.getString(context, "ssid", "");
		mBSSID = SharedPreferencesHelper.getString(context, "bssid", "");
		mIsAPEnable = SharedPreferencesHelper.getBoolean(context, "isApEnable", false);
		mIsWifiEnable = SharedPreferencesHelper.getBoolean(context, "isWifiEnable", false);
		mMobileRxBytes = SharedPreferencesHelper.getLong(context, "mobileRxBytes", -1);
		mMobileTxBytes = SharedPreferencesHelper.getLong(context, "mobileTxBytes", -1);
		mTotalRxBytes = SharedPreferencesHelper.getLong(context, "totalRxBytes", -1);
		mTotalTxBytes = SharedPreferencesHelper.getLong(context, "totalTxBytes", -1); 
	}
	
	/**
	 * @Title: isSnapShotValid 
	 * @Description: 检查是否存在当前的快照数据以及当前快照数据是否在有效期内
	 */
	public boolean isSnapShotValid(long maxValidTime) {
		// The result is true only when the time and all four counters are present and the
		// snapshot's age in milliseconds lies in [0, maxValidTime]: with a snapshot taken 30000 ms
		// ago and a maxValidTime of 60000, it is true, and a time in the future gives a negative
		// diff and false.
		boolean valid = false;
		if (mSnapTime == null || mMobileRxBytes == -1 || mMobileTxBytes == -1 || mTotalRxBytes == -1 || mTotalTxBytes == -1) {
			valid = false;
		} else {
			long diff = new Date().getTime() - ToolsUtil.getDateFromLocal(mSnapTime).getTime();
			if (diff >= 0 && diff <= maxValidTime)
				valid = true;
		}
		return valid;
	}

	/**
	 * @Title: isLastSnapShotValid 
	 * @Description: 检查是否存在上一个快照数据以及上一个快照数据是否在有效期内
	 */
	public boolean isLastSnapShotValid(long maxValidTime) {
		boolean valid = false;
		// The same rules as isSnapShotValid, applied to the last snapshot's fields.
		if (mLastSnapTime == null || mLastMobileRxBytes == -1 || mLastMobileTxBytes == -1 || mLastTotalRxBytes == -1 || mLastTotalTxBytes == -1) {
			valid = false;
		} else {
			long diff = new Date().getTime() - ToolsUtil.getDateFromLocal(mLastSnapTime).getTime();
			if (diff >= 0 && diff <= maxValidTime)
				valid = true;
		}
		return valid;
	}
	
	/**
	 * @Title: isConnectionStatusChanged 
	 * @Description: 检查网络链接状态是否改变
	 */
	public boolean isConnectionStatusChanged(Context context) {
		// The live connection is compared with the current snapshot fields, not the last ones.
		if (NetworkUtil.isOpenWiFi(context)) {
			boolean isWifiEnable = true;
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifi.getConnectionInfo();
			String ssid = "";
			String bssid = "";
			if (wifiInfo != null) {
				ssid = wifiInfo.getSSID();
				bssid = wifiInfo.getBSSID();
			}
			try {
				// Any exception from these comparisons, such as one from a null stored SSID, is
				// swallowed, and control falls through to return false.
				if (mIsWifiEnable != isWifiEnable || !mSSID.equals(ssid))
					return true;
				if (!mBSSID.equals(bssid))
					return true;
			} catch (Exception e) {
			}
		} else {
			WifiApManager wifiAPManager = new WifiApManager(context);
			if (wifiAPManager.isWifiApEnabled()) {
				boolean isAPEnable = true;
				WifiConfiguration apConfig = wifiAPManager.getWifiApConfiguration();
				String ssid = SharedPreferencesHelper.getString(context, "AP_SSID", "");
				String bssid = SharedPreferencesHelper.getString(context, "AP_BSSID", "");
				if (apConfig != null) {
					ssid = apConfig.SSID;
					// A null BSSID is saved as no value, which loads back as "".
					bssid = apConfig.BSSID == null ? "" : apConfig.BSSID;
				}
				try {
				if (mIsAPEnable != isAPEnable || !mSSID.equals(ssid))
					return true;
				if (!mBSSID.equals(bssid))
					return true;
				}catch(Exception e){
				}
			} else {
				// With neither Wi-Fi nor a hotspot active now, a change means the snapshot had one
				// of them on.
				if (mIsAPEnable || mIsWifiEnable) {
					return true;
				}
			}
		}
		// This is also reached when the comparisons match or throw.
		return false;
	}

	/**
	 * @Title: getMobileVolumn 
	 * @Description: 获取两次快照之间手机网络流量
	 */
	public long getMobileVolumn(){
		long mobileBytes = 0;
		if(mMobileRxBytes != -1 && mMobileTxBytes != -1 && mLastMobileRxBytes != -1 && mLastMobileTxBytes != -1){
			// With last rx 1000 and tx 500 and current rx 4000 and tx 700, the result is 4700 -
			// 1500 = 3200; counters lower than before, as when they restart from zero, clamp to 0.
			mobileBytes = mMobileRxBytes + mMobileTxBytes - (mLastMobileRxBytes + mLastMobileTxBytes);
			if (mobileBytes < 0) {
				mobileBytes = 0;
			}
		}
		return mobileBytes;
	}

	/**
	 * @Title: getWifiVolumn 
	 * @Description: 获取两次快照之间wifi网络流量
	 */
	public long getWifiVolumn(){
		long wifiBytes = 0;
		if(mMobileRxBytes != -1 && mMobileTxBytes != -1 && mTotalRxBytes != -1 && mTotalTxBytes != -1 && mLastMobileRxBytes != -1 && mLastMobileTxBytes != -1 && mLastTotalRxBytes != -1 && mLastTotalTxBytes != -1){
			// The result is (total - mobile) now minus (total - mobile) at the last snapshot:
			// total 10000 and mobile 4000 give 6000, last total 7000 and mobile 3000 give 4000, so
			// the result is 2000.
			wifiBytes = ((mTotalRxBytes + mTotalTxBytes) - (mMobileRxBytes + mMobileTxBytes)) - ((mLastTotalRxBytes + mLastTotalTxBytes) - (mLastMobileRxBytes + mLastMobileTxBytes));
			if (wifiBytes < 0) {
				wifiBytes = 0;
			}
		}
		return wifiBytes;
	}		
	/**
	 * @Title: getLiveMobileVolumn 
	 * @Description: 当前快照以来至今的手机网络流量变化
	 */
	public long getLiveMobileVolumn(){
		long mobileBytes = 0;
		if(mMobileRxBytes != -1 && mMobileTxBytes != -1){
			// Only the current snapshot needs to be captured here, because the other side is read
			// live from TrafficStats at call time.
			mobileBytes = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes() - (mMobileRxBytes + mMobileTxBytes);
			if (mobileBytes < 0) {
				mobileBytes = 0;
			}
		}
		return mobileBytes;
	}

	/**
	 * @Title: getLiveWifiVolumn 
	 * @Description: 当前快照以来至今的wifi网络流量变化
	 */
	public long getLiveWifiVolumn(){
		long wifiBytes = 0;
		if(mMobileRxBytes != -1 && mMobileTxBytes != -1 && mTotalRxBytes != -1 && mTotalTxBytes != -1){
			// The same total-minus-mobile derivation as getWifiVolumn, with live counters in place
			// of the current snapshot and the current snapshot in place of the last.
			wifiBytes = ((TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()) - (TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes())) - ((mTotalRxBytes + mTotalTxBytes) - (mMobileRxBytes + mMobileTxBytes));
			if (wifiBytes < 0) {
				wifiBytes = 0;
			}
		}
		return wifiBytes;
	}		

}
