/*
 * Thin wrappers that send messages to Android's error log under fixed tags.
 */
package com.cylerix.smartvpns.utils;

import android.util.Log;

public class Logger {
    public static void logLocation(String str){
        Log.e("location",str);
    }
    public static void log(String str){
        Log.e("tag",str);
    }
}
