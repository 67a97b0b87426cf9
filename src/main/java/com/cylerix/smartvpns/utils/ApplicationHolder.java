/*
 * Lazily created, process-wide holder for one Application reference. setApplication stores the
 * reference and getApplication reads it back, returning null until the reference has been set.
 */
package com.cylerix.smartvpns.utils;

import android.app.Application;

public class ApplicationHolder {
    private static ApplicationHolder mInstance = null;
    private Application mApplication = null;

    public static ApplicationHolder getInstance() {
        if (mInstance == null) {
            mInstance = new ApplicationHolder();
        }
        return mInstance;
    }

    private ApplicationHolder() {
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

    public Application getApplication() {
        return mApplication;
    }
}
