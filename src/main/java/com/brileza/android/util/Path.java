package com.brileza.android.util;

import android.os.Environment;

import cn.zendatec.a.MyApplication;

import java.io.File;

/**
 * The app's folders. The root is set by the splash screen (the app's files folder) and ends with
 * a separator, as do the folders under it.
 */
public class Path {
    public static final String DCIM_ROOT_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";

    private static String rootPath;
    private static String h5rootPath;

    public static void setRootPath(String path) {
        rootPath = path;
    }

    public static void setH5rootPath(String path) {
        h5rootPath = path;
    }

    /** The root; before the splash sets it, the app's files folder. */
    public static String getRootPath() {
        if (rootPath == null) {
            rootPath = MyApplication.getApplication().getFilesDir().getAbsolutePath() + File.separator;
        }
        return rootPath;
    }

    public static String getDownloadPath() {
        return getRootPath() + "download" + File.separator;
    }

    /** The cache folder, made when missing (pages' pictures are written straight into it). */
    public static String getCachePath() {
        String path = getRootPath() + "cache" + File.separator;
        new File(path).mkdirs();
        return path;
    }
}
