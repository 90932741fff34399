/*
 * Turns the device's Wi-Fi hotspot on or off with a fixed network name and key, calling
 * WifiManager's setWifiApEnabled through reflection.
 */
package com.IxneRel.Main;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class CWifiAp {
	/**
	 * Fetched from the first caller's context and reused on later calls.
	 */
	static WifiManager wifiManager;
	public static boolean setWifiApEnabled(Context context, boolean enabled) {  
	    if (wifiManager == null)  
	        wifiManager = (WifiManager) context  
	                .getSystemService(Context.WIFI_SERVICE);  
	    // Client Wi-Fi is switched off only when enabling the hotspot.
	    if (enabled)    
	        wifiManager.setWifiEnabled(false);  
	    try {
	        WifiConfiguration wificonfiguration = new WifiConfiguration();  
	        wificonfiguration.SSID = "YRCCONNECTION";
	        wificonfiguration.preSharedKey = "PLACEHOLDER_PSK";

	        Method wifiManagerMethod = wifiManager.getClass().getMethod(  
	                "setWifiApEnabled", WifiConfiguration.class, boolean.class);  
	       return (boolean) wifiManagerMethod.invoke(wifiManager,  
	                wificonfiguration, enabled);  
	    }  
	    catch (Exception e) {  
	        return false;  
	    }  
	}  

}
