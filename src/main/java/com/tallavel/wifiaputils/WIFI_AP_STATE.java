/*
 * Five access-point states; the declared order fixes each constant's ordinal.
 */
package com.tallavel.wifiaputils;

public enum WIFI_AP_STATE {
	WIFI_AP_STATE_DISABLING,        
	WIFI_AP_STATE_DISABLED,
	WIFI_AP_STATE_ENABLING,          
	WIFI_AP_STATE_ENABLED,              
	WIFI_AP_STATE_FAILED
}
