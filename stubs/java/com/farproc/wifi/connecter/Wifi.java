package com.farproc.wifi.connecter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/*
 * Stands in for Wifi of the Wifi Connecter library (com.farproc.wifi.connecter): configures a
 * network for a scan result, adds it through the WifiManager and enables it.
 */
public class Wifi {
	/**
	 * WPA-PSK with the password when the scan's capabilities say WPA, else an open network.
	 * numOpenNetworksKept is not used here.
	 */
	public static boolean connectToNewNetwork(Context context, WifiManager wifiManager,
			ScanResult scanResult, String password, int numOpenNetworksKept) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + scanResult.SSID + "\"";
		config.BSSID = scanResult.BSSID;
		if (scanResult.capabilities != null && scanResult.capabilities.contains("WPA")) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.preSharedKey = "\"" + password + "\"";
		} else {
			// WEP networks also end up here as open and without a key, while the library sets WEP
			// keys from the password.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		int id = wifiManager.addNetwork(config);
		return id != -1 && wifiManager.enableNetwork(id, true);
	}
}
