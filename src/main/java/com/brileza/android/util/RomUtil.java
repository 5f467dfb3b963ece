package com.brileza.android.util;

import android.os.Build;

/**
 * Which maker's system the phone runs, to pick the maker's app market.
 */
public class RomUtil {

    public static boolean isEmui() {
        return is("HUAWEI");
    }

    public static boolean isMiui() {
        return is("XIAOMI");
    }

    public static boolean isOppo() {
        return is("OPPO");
    }

    private static boolean is(String manufacturer) {
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
