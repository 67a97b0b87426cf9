/*
 * Singleton that formats a double as text; setContext stores the application context on the shared
 * instance.
 */
package com.cylerix.tool.core;

import android.content.Context;

public final class TextUtils {

	private static class TextUtilsHolder {
		private static final TextUtils INSTANCE = new TextUtils();
	}

	public static TextUtils getInstance() {
		return TextUtilsHolder.INSTANCE;
	}

	private Context context;

	private TextUtils() {

	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	public String getStringFromDoubleValue(double number) {
		String tmp = "";

		// The int cast drops the fraction, so 3.0 gives "3" and 3.456 gives "3.46"; values beyond
		// the int range differ after the cast and also get two decimals.
		double tmpDouble = (int) number;

		// Two decimals only when the value has a fractional part
		if (tmpDouble != number) {

			tmp = String.format("%.2f", number);

		} else {
			tmp = String.format("%.0f", number);
		}

		return tmp;

	}

}
