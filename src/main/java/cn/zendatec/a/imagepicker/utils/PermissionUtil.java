/*
 * Reports whether the app holds both the image-read permission and the camera permission. It
 * checks READ_MEDIA_IMAGES on API level 33 and above, and READ_EXTERNAL_STORAGE below that; one
 * denied permission makes the result false.
 */
package cn.zendatec.a.imagepicker.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionUtil {
    //判断是否有权限
    public static boolean checkPermission(Context context) {
        // From level 33 image reads are covered by READ_MEDIA_IMAGES, so this branch returns
        // before the storage check below is reached.
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
            ) {
                return false;
            } else {
                return true;
            }
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        ) {
            return false;
        } else {
            return true;
        }
    }

}
