/*
 * Keeps a single static ProgressDialog so repeated start calls do not stack dialogs. The first
 * start builds a non-cancelable spinner from the current style and theme, so changes to those
 * affect only the next dialog created. stop dismisses the dialog and allows a new one.
 */
package com.cylerix.smartvpns.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.cylerix.smartvpns.R;

/**
 * Simple anti-duplicate Progress spinner
 *
 */
public class SimpleSpinner {

    private static ProgressDialog spinner;
    public static int style = ProgressDialog.STYLE_SPINNER;
    public static int theme = R.style.MyProgressBarTheme;

    public static void start(Context context) {
        if (spinner == null) {
            spinner = new ProgressDialog(context, theme);

            spinner.setCancelable(false);
            spinner.setProgressStyle(style);
            spinner.show();
        }
    }

    public static void stop() {
        if (spinner != null) {
            spinner.dismiss();
            spinner = null;
        }
    }

}
