/*
 * Wraps one named SharedPreferences file in private mode, with typed getters and setters plus
 * fixed keys for run status, country, reminders, flags, ad-free periods and billing data. Setters
 * use commit, so each one blocks until the value is stored and returns whether it succeeded, while
 * clearPreferences uses apply and returns at once.
 */
package com.cylerix.tool.core;

import android.content.Context;
import android.content.SharedPreferences;

public final class Preferences {

    public static final String TAG = "com.cylerix.tool.core";

    public static final String KEY_APP_IS_RUNNING = Preferences.TAG + ".app_is_running";
    public static final String KEY_COUNTRY = Preferences.TAG + ".country";
    public static final String KEY_REMINDER_STARTED = Preferences.TAG + ".reminder_started";
    public static final String KEY_FLAGS = Preferences.TAG + ".flags";
    public static final String KEY_LAST_PROTECTION_TIME = Preferences.TAG + ".last_protection_time";
    /**
     * These two keys use their own literal prefix instead of TAG, so they sit outside the
     * namespace of the other keys.
     */
    public static final String KEY_AD_FREE_2_HOUR = "com.unblocker.vpn.2hour_ad_free";
    public static final String KEY_AD_FREE_2_HOUR_START_TIME = "com.unblocker.vpn.2hour_ad_free_time";

    // BILLING
    public static final String KEY_PURCHASE_DATE =  Preferences.TAG + ".purchase_date";
    public static final String KEY_SKU =  Preferences.TAG + ".sku";
    public static final String KEY_PURCHASED =  Preferences.TAG + ".purchased";

    private final SharedPreferences preferences;

    public Preferences(Context context, String file) {
        // Using the application context keeps this object from holding on to an Activity.
        preferences = context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * It sets value of running.
     */
    public boolean setRunningStatus(boolean isRunning) {
        return preferences.edit().putBoolean(KEY_APP_IS_RUNNING, isRunning).commit();
    }

    public boolean isRunning() {
        // Defaults to false when the flag was never written.
        return preferences.getBoolean(KEY_APP_IS_RUNNING, false);
    }

    /**
     * It removes all preferences.
     */
    public void clearPreferences() {
        preferences.edit().clear().apply();
    }

    public boolean putLong(String key, long value) {
        return preferences.edit().putLong(key, value).commit();
    }

    public long getLong(String key) {
        // Missing keys read as 0; the one-argument getInt and getString likewise fall back to 0
        // and "".
        return preferences.getLong(key, 0);
    }

    public long getLong(String key, long value) {
        return preferences.getLong(key, value);
    }

    public boolean putInt(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int value) {
        return preferences.getInt(key, value);
    }

    public boolean putBoolean(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key) {
        // Unlike the other one-argument getters, a missing boolean reads as true.
        return preferences.getBoolean(key, true);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean putString(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key,defaultValue);
    }
}
