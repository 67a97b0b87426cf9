package com.cylerix.tool.core;

import android.content.Context;
import android.widget.Toast;

public final class Notification {

	private static class NotificationHolder {
		private static final Notification INSTANCE = new Notification();
	}

	public static Notification getInstance() {
		return NotificationHolder.INSTANCE;
	}

	private Notification() {

	}

	/**
	 * Shows the text of resId to the user as a Toast.
	 */
	public void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
}
