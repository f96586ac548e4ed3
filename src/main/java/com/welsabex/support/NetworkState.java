/*
 * Reports Wi-Fi and mobile connectivity from ConnectivityManager. The managers are fetched once,
 * when the class loads, from the WpApplication instance, so that instance must exist before first
 * use. Any failure reading a network's state, including a missing network type, leaves that state
 * null, which counts as not connected.
 */
package com.welsabex.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;

import com.pw.pccontrol.WpApplication;

public class NetworkState {
	private static ConnectivityManager connectivityManager = (ConnectivityManager) WpApplication
			.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
	private static WifiManager wifiManager = (WifiManager) WpApplication
			.getInstance().getApplicationContext()
			.getSystemService(Context.WIFI_SERVICE);

	public static boolean isWifiConnected() {
		State wifiState = null;
		try {
			wifiState = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
		} catch (Exception e) {
		}
		return NetworkInfo.State.CONNECTED == wifiState;
	}

	/**
	 * true: 有wifi或GPRS/CDMA网络连上了（3G）
	 */
	public static boolean isAnyConnected() {
		State wifiState = null;
		State mobileState = null;
		try {
			wifiState = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
		} catch (Exception e) {
		}
		try {
			mobileState = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).getState();
		} catch (Exception e) {
		}
		// Either network being in the CONNECTED state is enough; CONNECTING or an unread state
		// counts as false.
		return (NetworkInfo.State.CONNECTED == wifiState)
				|| (NetworkInfo.State.CONNECTED == mobileState);
	}

	/**
	 * true: wifi没有连上，只有GPRS/CDMA网络连上了(3G)
	 */
	public static boolean isMobileOnlyConnected() {
		State wifiState = null;
		State mobileState = null;
		try {
			wifiState = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
		} catch (Exception e) {
		}
		try {
			mobileState = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).getState();
		} catch (Exception e) {
		}
		// An unread Wi-Fi state passes the first check, so the result then depends only on mobile
		// being connected.
		return (NetworkInfo.State.CONNECTED != wifiState)
				&& (NetworkInfo.State.CONNECTED == mobileState);
	}

}
