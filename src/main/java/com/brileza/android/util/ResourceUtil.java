/*
 * Thin wrappers that read resources and assets through the application context, so the Context
 * passed in serves only to reach the application.
 */
package com.brileza.android.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class ResourceUtil {

    public static String getString(Context context, int id) {
        return context.getApplicationContext().getResources().getString(id);
    }

    public static InputStream getRaw(Context context, int id) {
        return context.getApplicationContext().getResources().openRawResource(id);
    }

    public static int getColor(Context context, int id) {
        return context.getApplicationContext().getResources().getColor(id);
    }

    public static int[] getIntegerArray(Context context, int id) {
        return context.getApplicationContext().getResources().getIntArray(id);
    }

    public static String[] getStringArray(Context context, int id) {
        return context.getApplicationContext().getResources().getStringArray(id);
    }

    public static InputStream getAssets(Context context, String fileName) {
        // Returns an open stream that the caller must close, or null when the asset cannot be
        // opened.
        try {
            return context.getApplicationContext().getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }
    }
}
