/*
 * Shows at most one non-cancelable, themed spinner dialog, held in a static field. start does
 * nothing while a dialog is showing. stop dismisses the dialog and clears the field, so the next
 * start builds a new one.
 */
package com.cylerix.smartvpns.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.cylerix.smartvpns.R;

/**
 * Small Progress spinner
 *
 */
public class ProgressSpinner {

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
