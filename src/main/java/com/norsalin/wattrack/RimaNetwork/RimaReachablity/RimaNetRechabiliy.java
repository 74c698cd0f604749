/*
 * Answers questions about the device's network: whether an active network is connected, what kind
 * it is and its name, whether the internet responds, and the mobile network class.
 * getInternetRechableInterface combines ConnectivityManager state with getInternetReachableIP,
 * which asks a server for the device's IP over HTTP. The HTTP checks start a thread but join it at
 * once, so the caller still blocks until the request ends. The ping and InetAddress probes block
 * the calling thread directly.
 */
package com.norsalin.wattrack.RimaNetwork.RimaReachablity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norsalin.wattrack.RimaCommon.RimaStatics;
import com.norsalin.wattrack.RimaNetwork.RimaNetworkResponse;
import com.norsalin.wattrack.RimaNetwork.RimaSendHttp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class RimaNetRechabiliy {

	private static final String TAG = "RimaNetRechabiliy";

	/**
	 * A null active network, as when the device has no connection, gives false.
	 */
	public static boolean isInternetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return (activeNetwork != null) && activeNetwork.isConnected();
	}

	/**
	 * InterfaceType is 0 with nothing connected, 1 for Wi-Fi, 2 for mobile and 3 otherwise; with
	 * getRealIP and a failed IP lookup a Wi-Fi link becomes -1. Without getRealIP, IsReachable
	 * stays false and IP keeps its "0" default.
	 */
	public static ReachibeIP getInternetRechableInterface(Context context, boolean getRealIP) {

		ReachibeIP result = new ReachibeIP();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if ((activeNetwork != null) && activeNetwork.isConnected()) {
			// The type is chosen by comparing the network's type name text, ignoring case.
			if (activeNetwork.getTypeName().equalsIgnoreCase("WIFI")) {
				result.InterfaceType = 1;
				result.NetworkName = getWifiName(context);
			} else if (activeNetwork.getTypeName().equalsIgnoreCase("MOBILE")) {
				result.InterfaceType = 2;
				result.NetworkName = getNetworkOperatorName(context);
			} else {
				result.InterfaceType = 3;
			}
			if (getRealIP) {
				// Blocks this caller until the HTTP lookup thread finishes.
				ReachibeIP resultIP = getInternetReachableIP();
				result.IsReachable = resultIP.IsReachable;
				if (resultIP.IsReachable){
					result.IP = resultIP.IP;
				}else{
					// a negative type marks a connected interface without internet access
					result.InterfaceType = -result.InterfaceType;
				}
			}

		}
		return result;

	}

	/**
	 * Waits up to 5000 ms. UnknownHostException must be caught before IOException because it is a
	 * subclass, and either failure leaves the result false.
	 */
	public static boolean isInternetReachableInterAddress() {
		boolean reachable = false;
		try {
			reachable =  InetAddress.getByName("www.google.com").isReachable(5000);
		} catch (UnknownHostException e) {
			Log.d(TAG, "Error checking internet connection", e);
		} catch (IOException e) {

			Log.d(TAG, "Error checking internet connection", e);
		}
		Log.d(TAG, "Rechable!!" + String.valueOf(reachable));
		return reachable;
	}

	public static boolean isInternetReachablePing() {
		boolean reachable = false;
		try {
			String command = "ping -c 1 google.com";
			// Exit code 0 from ping means at least one reply arrived; waitFor blocks until the
			// process ends.
			reachable = (Runtime.getRuntime().exec(command).waitFor() == 0);
		} catch (IOException e) {

			Log.d(TAG, "Error checking internet connection", e);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Log.d(TAG, "Error checking internet connection", e);
		}
		return reachable;
	}
	/**
	 * The one-element array lets the anonymous Runnable write a result that the effectively final
	 * local cannot hold. After join the caller sees what the thread wrote. On success surrounding
	 * quotes are stripped, so a body of "x" in quotes becomes x; on failure IP becomes an empty
	 * string rather than the "0" default.
	 */
	public static ReachibeIP getInternetReachableIP() {
		final ReachibeIP[] conResult = {new ReachibeIP() };
		Thread t = new Thread(new Runnable() {
			public void run() {
				RimaNetworkResponse result = RimaSendHttp.Get(RimaStatics.serverURL_GetIP);
				if ((!result.HasError) && (result.Response!=null)){
					conResult[0].IsReachable = true;
					conResult[0].IP = result.Response.replace("\"","");
				}else{
					Log.d(TAG, "Send err " + result.ErrMessage +" -" + String.valueOf(result.HttpResponseCode));
					conResult[0].IsReachable = false;
					conResult[0].IP = "";
				}
			}
		});
		t.start();
		try {
			// If interrupted, the method returns whatever the worker has written so far, possibly
			// the untouched defaults.
			t.join();
		} catch (InterruptedException e) {
			Log.d(TAG, "Err!!", e);
		}
		return conResult[0];
	}
	/**
	 * Only an HTTP 200 counts; a redirect or any other code, or an exception, leaves the result
	 * false.
	 */
	public static boolean isInternetReachable() {
		final boolean[] conResult = {false};
		Thread t = new Thread(new Runnable() {
	        public void run() {
	            try {
	                URL urlServer = new URL("https://www.google.com");
	                HttpURLConnection urlConn = (HttpURLConnection) urlServer.openConnection();
	                urlConn.setConnectTimeout(3000); //<- 3Seconds Timeout
	                urlConn.connect();
					if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK){
						conResult[0] = true;
	                };
	                urlConn.disconnect();
	            } catch (MalformedURLException e1) {
	                Log.d(TAG, "Err!!", e1);
	            } catch (IOException e) {
	                Log.d(TAG, "Err!!", e);
	            }
	        }
	    });
	    
	    t.start();
	    try {
	        t.join();
	    } catch (InterruptedException e) {
	        Log.d(TAG, "Err!!", e);
	    	
	    }
	    return conResult[0];
	}

	
	
	
	

	/**
	 * Looks up the Wi-Fi network directly, so it can report Wi-Fi as connected even when another
	 * network is the active one.
	 */
	public static boolean isWifiConnected(Context context) {
		boolean result = false;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ((mWifi != null) && (mWifi.isConnected())) {
			result = true;
		}

		return result;

	}

	/**
	 * Groups the telephony type into classes: for example HSPAP gives 3, LTE gives 4, and any type
	 * not listed gives 0.
	 */
	public static int getNetworkType(Context context) {
		/*
		 * NETWORK_TYPE_1xRTT 7 NETWORK_TYPE_CDMA 4 NETWORK_TYPE_EDGE 2
		 * NETWORK_TYPE_EHRPD 14 NETWORK_TYPE_EVDO_0 5 NETWORK_TYPE_EVDO_A 6
		 * NETWORK_TYPE_GPRS 1 NETWORK_TYPE_HSDPA 8 NETWORK_TYPE_HSPA 10
		 * NETWORK_TYPE_HSPAP 15 NETWORK_TYPE_HSUPA 9 NETWORK_TYPE_IDEN 11
		 * NETWORK_TYPE_LTE 13 NETWORK_TYPE_UMTS 3 NETWORK_TYPE_UNKNOWN 0
		 */
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = mTelephonyManager.getNetworkType();
		int result = 0;
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			result = 2;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			result = 3;
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			result = 4;
			break;
		default:
			result = 0;
			break;
		}
		return result;

	}

	/**
	 * Returns the SSID without quotes only when Wi-Fi is enabled and the link is connected or
	 * obtaining an address; otherwise null, which callers storing it as NetworkName must allow
	 * for.
	 */
	public static String getWifiName(Context context) {
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (manager.isWifiEnabled()) {
			WifiInfo wifiInfo = manager.getConnectionInfo();
			if (wifiInfo != null) {
				NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
				if ((state == NetworkInfo.DetailedState.CONNECTED) || (state == NetworkInfo.DetailedState.OBTAINING_IPADDR))
					return wifiInfo.getSSID().replace("\"","");
			}
		}
		return null;
	}
	
	/**
	 * Returns the operator name as reported by TelephonyManager, which may be empty when no
	 * operator is registered.
	 */
	public static String getNetworkOperatorName(Context context){
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrierName = tManager.getNetworkOperatorName();
		return carrierName;
	
	}

}
