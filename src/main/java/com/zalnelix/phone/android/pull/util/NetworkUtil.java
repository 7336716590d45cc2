/*
 * Reports whether the device has an active network that is currently connected, and returns false
 * when there is no active network at all.
 */
package com.zalnelix.phone.android.pull.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public static boolean getNetStatus(Context mContext) {
		boolean isSuccess = false;
		NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if(info!=null&&info.isConnected()){
			isSuccess = true;
		}
		return isSuccess;
	}
}
