/*
 * Singleton that reports whether the device's active network is connected and shows a connection
 * error message through Notification.
 */
package com.cylerix.tool.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Network {

	private Network() {

	}

	/**
	 * The holder delays creating the instance until getInstance first runs, and class
	 * initialization creates it only once.
	 */
	private static class NetworkHolder {
		private static final Network INSTANCE = new Network();
	}

	public static Network getInstance() {
		return NetworkHolder.INSTANCE;
	}

	public boolean isConnected(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		return checkConnection(cm.getActiveNetworkInfo());
	}

	private boolean checkConnection(NetworkInfo info) {
		// No active network yields null, which counts as not connected.
		if (info != null) {
			return info.isConnected();
		}
		return false;
	}

	public void checkConnectionMessage(Context context) {
		Notification.getInstance().show(context, R.string.error_check_connection);
	}
}
