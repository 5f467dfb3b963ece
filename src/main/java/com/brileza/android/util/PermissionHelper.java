/*
 * Checks which requested permissions are still ungranted, then either calls back at once or asks
 * the system for just those. The activity must pass its permission result, with the same callback,
 * to onRequestPermissionsResult to finish the flow.
 */
package com.brileza.android.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brileza.android.listener.PermissionInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and calls onAfterApplyAllPermission once all are granted; an
 * interrupted request (no results) grants nothing. When a permission is refused for good, the
 * app's settings page opens for result 200.
 */
public class PermissionHelper {

    public void requestPermission(Activity activity, PermissionInterface callback, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        // Only ungranted permissions are requested, so after a partial grant a repeat call asks
        // only for the rest.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onAfterApplyAllPermission(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionInterface callback, Activity activity) {
        if (grantResults.length == 0) {
            return; // the request was interrupted: nothing was granted
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // While a rationale is still due the user can be asked again, so a toast is
                // enough; otherwise the dialog won't return, hence the settings page.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    Toast.makeText(activity, "权限被拒绝，无法使用该功能", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "请在设置中开启所需权限", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, 200);
                }
                // The first refusal ends the check, so the callback fires only when every result
                // is a grant.
                return;
            }
        }
        callback.onAfterApplyAllPermission(requestCode);
    }
}
