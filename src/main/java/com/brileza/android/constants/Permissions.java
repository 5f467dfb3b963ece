/*
 * Groups runtime permission names by feature as static arrays, each with an _API33 twin for
 * Android 13 and later where storage access becomes READ_MEDIA_IMAGES; call and calendar have no
 * twin. Several names point at the same array object, so they always match, and since array
 * elements stay writable, a change to one shows in every alias.
 */
package com.brileza.android.constants;

import android.Manifest;

/**
 * The permission groups each job asks for; the _API33 sets replace storage with media access
 * from Android 13 on.
 */
public class Permissions {
    public static final String[] PERMISSIONS_READ_AND_WRITE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The newer set has no write permission; it asks only to read images.
     */
    public static final String[] PERMISSIONS_READ_AND_WRITE_API33 = {Manifest.permission.READ_MEDIA_IMAGES};

    public static final String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PERMISSIONS_CAMERA_API33 = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};

    public static final String[] PERMISSIONS_QRCODE = PERMISSIONS_CAMERA;
    public static final String[] PERMISSIONS_QRCODE_API33 = PERMISSIONS_CAMERA_API33;

    /**
     * Recording is the camera set plus RECORD_AUDIO, in both versions.
     */
    public static final String[] PERMISSIONS_RECORD = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PERMISSIONS_RECORD_API33 = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES};

    public static final String[] PERMISSIONS_LOGIN = PERMISSIONS_READ_AND_WRITE;
    public static final String[] PERMISSIONS_LOGIN_API33 = PERMISSIONS_READ_AND_WRITE_API33;

    public static final String[] PERMISSIONS_UPGRADE = PERMISSIONS_READ_AND_WRITE;
    public static final String[] PERMISSIONS_UPGRADE_API33 = PERMISSIONS_READ_AND_WRITE_API33;

    public static final String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Location is the same on every version here, so both names share one array.
     */
    public static final String[] PERMISSIONS_LOCATION_API33 = PERMISSIONS_LOCATION;

    public static final String[] PERMISSIONS_CALL = {Manifest.permission.CALL_PHONE};

    public static final String[] PERMISSIONS_CALENDAR = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
}
