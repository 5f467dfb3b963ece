/*
 * Reads the app's own signing certificates from the package manager, hashes each with MD5 as
 * upper-case hex and returns true as soon as one matches the expected digest, case ignored. Any
 * error is logged and counts as a mismatch.
 */
package cn.zendatec.a.security;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

import org.apache.cordova.LOG;

/**
 * Compares the MD5 of the certificate the app is signed with against the expected digest.
 */
public class SignatureChecker {
    private static final String TAG = "Test SignatureChecker";

    private final Activity activity;
    private final String expectedMd5;

    public SignatureChecker(Activity activity, String expectedMd5) {
        this.activity = activity;
        this.expectedMd5 = expectedMd5;
    }

    public boolean checkMD5() {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                // The expected value must be the bare 32 hex digits, with no colons or spaces.
                if (md5(signature.toByteArray()).equalsIgnoreCase(expectedMd5)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "checkMD5", e);
        }
        return false;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // %02X gives two upper-case digits per byte, negative ones included: -1 gives "FF", 10
            // gives "0A".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
