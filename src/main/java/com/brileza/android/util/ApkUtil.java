/*
 * Reports whether the app is debuggable by testing the FLAG_DEBUGGABLE bit of its application
 * flags.
 */
package com.brileza.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ApkUtil {

    /** Whether this build is debuggable. */
    public static boolean isApkInDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
