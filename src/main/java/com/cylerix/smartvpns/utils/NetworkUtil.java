/*
 * Singleton that reports whether the device has an active, connected network. The instance is
 * created lazily and thread-safely by the holder-class idiom.
 */
package com.cylerix.smartvpns.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    private NetworkUtil() {
    }

    public static NetworkUtil getInstance() {
        return NetworkHolder.INSTANCE;
    }

    public boolean isConnected(Context context) {
        // Returns false when getActiveNetworkInfo gives null because no network is active, or when
        // the active network is not yet connected.
        return checkConnection(((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo());
    }

    private boolean checkConnection(NetworkInfo networkInfo) {
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public void checkConnectionMessage(Context context) {
    }

    private static class NetworkHolder {
        private static final NetworkUtil INSTANCE = new NetworkUtil();
    }
}
