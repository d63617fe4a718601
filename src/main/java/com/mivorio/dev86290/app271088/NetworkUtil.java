/*
 * A static helper that asks the system connectivity service whether any network is connected right
 * now.
 */
package com.mivorio.dev86290.app271088;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkUtil {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private NetworkUtil() {
    }

    /**
     * True while the device has a connected network.
     */
    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and the absence of an active network both count as offline, so the
        // method returns false rather than throwing.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
