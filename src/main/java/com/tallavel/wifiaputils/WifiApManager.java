/*
 * Switches the access point and reads its state by looking WifiManager methods up by name at each
 * call and invoking them. Each reflective call catches every exception, prints it and returns
 * false, null or FAILED, so no exception reaches the caller. An exception thrown inside an invoked
 * method arrives wrapped in InvocationTargetException and is handled the same way. The WifiManager
 * is fetched once in the constructor.
 */
package com.tallavel.wifiaputils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * The Wi-Fi access point, through the platform WifiManager's hidden access point calls, called
 * by reflection.
 */
public class WifiApManager {
	private final WifiManager mWifiManager;

	public WifiApManager(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Turns Wi-Fi off before the access point goes on. A null config keeps the current one. Uses
	 * setWifiApEnabled where the platform has it, else startSoftAp and stopSoftAp.
	 */
	public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
		try {
			if (enabled) {
				// Wi-Fi is turned off first and stays off even when starting the access point then
				// fails.
				mWifiManager.setWifiEnabled(false);
			}
			try {
				Method method = mWifiManager.getClass().getMethod("setWifiApEnabled",
						WifiConfiguration.class, boolean.class);
				return (Boolean) method.invoke(mWifiManager, config, enabled);
			} catch (NoSuchMethodException e) {
				// Only a missing setWifiApEnabled selects this fallback. If startSoftAp or
				// stopSoftAp is missing too, the outer catch returns false.
				if (enabled) {
					return (Boolean) mWifiManager.getClass()
							.getMethod("startSoftAp", WifiConfiguration.class)
							.invoke(mWifiManager, config);
				}
				return (Boolean) mWifiManager.getClass().getMethod("stopSoftAp")
						.invoke(mWifiManager);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The platform's states 10 to 14 (0 to 4 on old versions) in the order of WIFI_AP_STATE;
	 * FAILED when the state cannot be read.
	 */
	public WIFI_AP_STATE getWifiApState() {
		try {
			int state = (Integer) mWifiManager.getClass().getMethod("getWifiApState")
					.invoke(mWifiManager);
			// Modulo 10 folds both numberings onto the enum's order: for example, 13 and 3 both
			// give values()[3].
			return WIFI_AP_STATE.values()[state % 10];
		} catch (Exception e) {
			e.printStackTrace();
			return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
		}
	}

	public boolean isWifiApEnabled() {
		try {
			// Read through its own method, not derived from getWifiApState.
			return (Boolean) mWifiManager.getClass().getMethod("isWifiApEnabled")
					.invoke(mWifiManager);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean isWifiApEnabling() {
		return getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLING;
	}

	/**
	 * The access point's configuration, or null when it cannot be read.
	 */
	public WifiConfiguration getWifiApConfiguration() {
		try {
			return (WifiConfiguration) mWifiManager.getClass()
					.getMethod("getWifiApConfiguration").invoke(mWifiManager);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A WPA2-PSK access point configuration.
	 */
	public WifiConfiguration createWifiApConfiguration(String ssid, String password) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		config.preSharedKey = password;
		// Only the key management bit is set; the SSID and key are stored as given.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
		return config;
	}

	/**
	 * The MAC address of this device's Wi-Fi.
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Read from the connection info of a fresh WifiManager lookup, so no WifiApManager
		// instance is needed.
		return wifiManager.getConnectionInfo().getMacAddress();
	}
}
