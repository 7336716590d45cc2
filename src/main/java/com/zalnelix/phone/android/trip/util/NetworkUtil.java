/*
 * Reports whether the device has a connected network. getActiveNetworkInfo returns null when no
 * network is active, and that case counts as offline.
 */
package com.zalnelix.phone.android.trip.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static boolean getNetStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        return (activeNetInfo != null && activeNetInfo.isConnected());
    }
}
