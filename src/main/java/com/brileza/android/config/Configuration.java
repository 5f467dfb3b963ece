package com.brileza.android.config;

import android.os.Environment;

/**
 * Build-wide settings: whether HTTPS trusts only assets/certificate.cer, and the app's folders.
 */
public class Configuration {
    public static boolean isCheck = false;

    public static String DCIM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    public static String INNER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/brileza";
}
