/*
 * Flags a rooted device when an su binary exists at any listed path, and shows a non-cancelable
 * alert whose one button finishes the given activity; the two methods never call each other.
 */
package cn.zendatec.a.security;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.File;

/**
 * Root detection, and the blocking dialog that ends the app when a check fails.
 */
public class SafetyMonitor {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

    public static boolean isRootSystem() {
        // Stops at the first path that exists; existence alone counts, whatever the file's
        // permissions.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static void showDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle("安全提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("退出", (dialog, which) -> activity.finish())
                .show();
    }
}
