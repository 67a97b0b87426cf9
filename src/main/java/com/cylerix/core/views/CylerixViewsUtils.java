package com.cylerix.core.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public final class CylerixViewsUtils {

    private CylerixViewsUtils() {
    }

    /**
     * Sets the typeface of the font file at assetPath in the app's assets.
     */
    public static void setCustomFont(Context context, TextView textView, String assetPath) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), assetPath));
    }
}
