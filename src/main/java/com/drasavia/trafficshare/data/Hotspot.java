/*
 * Plain holder for one hotspot's id, SSID, BSSID and password, with public mutable fields.
 */
package com.drasavia.trafficshare.data;

public class Hotspot {
    public String id;
    public String ssid;
    public String bssid;
    public String pass;
}
