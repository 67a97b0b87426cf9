/*
 * Static helpers that read an array resource through a TypedArray and turn it into drawables,
 * strings, resource ids or colors. Each one reads every index, then recycles the TypedArray before
 * returning the built array.
 */
package com.cylerix.tool.core;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public final class ResourcesHandler {

    private ResourcesHandler() {
    }

    public static Drawable[] getDrawableArray(Resources resources, int resArrayId) {
        TypedArray typedArray = resources.obtainTypedArray(resArrayId);
        int size = typedArray.length();
        Drawable[] resArray = new Drawable[size];
        for (int i = 0; i < size; i++) {
            int resId = typedArray.getResourceId(i, 0);
            // An entry that is not a resource reference gives id 0 and leaves its slot null.
            if (resId > 0) {
                resArray[i] = resources.getDrawable(resId);
            }
        }
        // Recycling must come after all reads, since a recycled TypedArray can no longer be used.
        typedArray.recycle();
        return resArray;
    }

    public static String[] getStringArray(Resources resources, int resArrayId) {
        TypedArray typedArray = resources.obtainTypedArray(resArrayId);
        int size = typedArray.length();
        String[] resArray = new String[size];
        for (int i = 0; i < size; i++) {
            resArray[i] = typedArray.getString(i);
        }
        typedArray.recycle();
        return resArray;
    }

    public static int[] getIdArray(Resources resources, int resArrayId) {
        TypedArray typedArray = resources.obtainTypedArray(resArrayId);
        int size = typedArray.length();
        int[] resArray = new int[size];
        for (int i = 0; i < size; i++) {
            int resId = typedArray.getResourceId(i, 0);
            // Slots without a resource reference keep the array's initial 0.
            if (resId > 0) {
                resArray[i] = resId;
            }
        }
        typedArray.recycle();
        return resArray;
    }

    public static int[] getColorArray(Resources resources, int resArrayId) {
        TypedArray typedArray = resources.obtainTypedArray(resArrayId);
        int size = typedArray.length();
        int[] resArray = new int[size];
        for (int i = 0; i < size; i++) {
            // Only referenced colors are resolved; a literal color value in the array has no
            // resource id, so its slot stays 0.
            int resId = typedArray.getResourceId(i, 0);
            if (resId > 0) {
                resArray[i] = resources.getColor(resId);
            }
        }
        typedArray.recycle();
        return resArray;
    }
}
