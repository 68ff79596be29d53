/*
 * Immutable holder of one scanned client: the four values are set once in the constructor and only
 * read back through getters.
 */
package com.tallavel.wifiaputils;

/**
 * A client of the access point: its IP and MAC address, the device it was seen on and whether it
 * answered.
 */
public class ClientScanResult {
	/**
	 * Kept as strings exactly as passed; no format is checked.
	 */
	private String ip;
	private String mac;
	private String device;
	private boolean isReachable;

	public ClientScanResult(String ip, String mac, String device, boolean isReachable) {
		this.ip = ip;
		this.mac = mac;
		this.device = device;
		this.isReachable = isReachable;
	}

	public String getIp() {
		return ip;
	}

	public String getMac() {
		return mac;
	}

	public String getDevice() {
		return device;
	}

	public boolean isReachable() {
		return isReachable;
	}
}
