package com.brileza.android.util;

import android.os.Build;

/**
 * Facts about the device.
 */
public class SystemUtils {

    /** The device as the server records it: brand, model and Android version. */
    public static String getTerminal() {
        return getDeviceBrand() + " " + getSystemModel() + " Android " + getSystemVersion();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }
}
