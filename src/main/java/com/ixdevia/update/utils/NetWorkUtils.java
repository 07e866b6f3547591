/*
 * Reads the active network once, in the constructor, and answers every later question from that
 * snapshot, so connectivity changes after construction are seen only by a new instance. getNetType
 * builds on isConnected.
 */
package com.ixdevia.update.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Class Note: 网络状态
 * 
 * 
 */
public class NetWorkUtils {

	private Context mContext;
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;

	public NetWorkUtils(Context context) {
		mContext = context;
		connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which isConnected treats as not connected.
		networkInfo = connectivityManager.getActiveNetworkInfo();
	}

	/**
	 * Method Note:检测网络是否连接
	 */
	public boolean isConnected() {
		if (networkInfo != null) {
			return networkInfo.isConnected();
		}
		return false;
	}

	/**
	 * Method Note: 返回网络类型 wifi:1 2G/3G:2 未连接:0
	 */
	public int getNetType() {
		int netType = 0;
		if (!isConnected())
			return netType;
		// Every connected type other than Wi-Fi, not only mobile, yields 2.
		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) { // wifi
			netType = 1;
		} else {
			netType = 2;
		}
		return netType;
	}
}
