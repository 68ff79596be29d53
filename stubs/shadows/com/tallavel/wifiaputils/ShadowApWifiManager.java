package com.tallavel.wifiaputils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/*
 * Stands in for the device's Wi-Fi access point under Robolectric: answers the WifiManager access
 * point calls that WifiApManager makes. The access point goes on at once with startSoftAp, off
 * with stopSoftAp, and keeps the configuration it was started with (Robolectric's
 * ShadowWifiManager holds it for getWifiApConfiguration).
 */
@Implements(WifiManager.class)
public class ShadowApWifiManager extends ShadowWifiManager {
	private boolean mApEnabled = false;

	@Implementation
	protected boolean startSoftAp(WifiConfiguration config) {
		if (config != null) {
			setWifiApConfiguration(config);
		}
		mApEnabled = true;
		return true;
	}

	@Implementation
	protected boolean stopSoftAp() {
		mApEnabled = false;
		return true;
	}

	@Implementation
	protected int getWifiApState() {
		// Only ENABLED or DISABLED here, since startSoftAp switches at once; the real WifiManager
		// also reports ENABLING, DISABLING and FAILED.
		return mApEnabled ? WifiManager.WIFI_AP_STATE_ENABLED : WifiManager.WIFI_AP_STATE_DISABLED;
	}

	@Implementation
	protected boolean isWifiApEnabled() {
		return mApEnabled;
	}
}
