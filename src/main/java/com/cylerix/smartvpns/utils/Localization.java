/*
 * Switches the app's resource locale at runtime. The JVM default locale is recorded at
 * construction. setNewLocale and setCurrentLocale apply a locale both as the JVM default and to
 * the context's resource configuration.
 */
package com.cylerix.smartvpns.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class Localization {
    private Context context;
    private Locale currentLocale;
    private Locale newLocale;

    public Localization (Context context){
        this.context = context;

        // Captured only once, so setCurrentLocale restores this original locale even after
        // setNewLocale has changed Locale.getDefault.
        currentLocale = Locale.getDefault();
    }

    public void setCurrentLocale() {
        changeLocale(currentLocale);
    }

    public Locale getCurrentLocale() {
        return currentLocale;
    }

    /**
     * lang is used as a bare language code, so "de" gives a locale with no country part.
     */
    public void setNewLocale (String lang) {
        newLocale = new Locale(lang);
        changeLocale(newLocale);
    }


    public Locale getNewLocale () {
        return newLocale;
    }

    void changeLocale (Locale locale) {
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;

        context.getResources().updateConfiguration(config,context.getResources().getDisplayMetrics());
    }
}
