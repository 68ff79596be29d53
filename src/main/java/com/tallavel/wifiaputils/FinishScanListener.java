/*
 * Callback receiving the list of client results when a scan finishes.
 */
package com.tallavel.wifiaputils;

import java.util.ArrayList;

public interface FinishScanListener {
	public void onFinishScan(final ArrayList<ClientScanResult> clients);

}
