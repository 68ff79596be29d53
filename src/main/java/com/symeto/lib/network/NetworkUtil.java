/*
 * Queries Android's ConnectivityManager for connection state: whether an active network is
 * available, and whether Wi-Fi or mobile data is connected. Each check returns false rather than
 * failing when the network info it needs is absent.
 */
package com.symeto.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public NetworkUtil() {}

    public static boolean isOpenNetwork(Context context) {
       // A null context or no active network (getActiveNetworkInfo returns null) gives false.
       if(context != null){
          ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
          if(connectivityManager.getActiveNetworkInfo() != null) {
            return connectivityManager.getActiveNetworkInfo().isAvailable();
          }
       }
    
       return false;
    }

    public static boolean isOpenWiFi(Context context) {
	    // The context must be non-null here; only CONNECTED counts, so a network still CONNECTING
	    // gives false.
	    ConnectivityManager connManager=null;
	 
	    connManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info=connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    // 设备可能没有该类型的网络
	    if (info==null)
	       return false;
	           NetworkInfo.State state=info.getState();
	    if (state==NetworkInfo.State.CONNECTED)
	       return true;
	     
	    return false ;

       }
 
    public static boolean isOpenMobile(Context context) {
	     ConnectivityManager connManager=null;
	     connManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	   NetworkInfo info=connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	   // 设备可能没有该类型的网络
	   if (info==null)
	      return false;
	   NetworkInfo.State state=info.getState();
	   if (state==NetworkInfo.State.CONNECTED)
	      return true;
	   return false;
    }
}
