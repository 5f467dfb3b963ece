package cn.org.bjca.anysign.core;

import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

/**
 * Dialog click handler that closes the signing dialog while camera permission is still not
 * granted.
 */
final class CameraPermissionListener implements DialogInterface.OnClickListener {
    private BJCAAnySignBjcaSingleInputApiNew api;

    CameraPermissionListener(BJCAAnySignBjcaSingleInputApiNew api) {
        this.api = api;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 0 is PackageManager.PERMISSION_GRANTED, so any other value means not granted.
        if (ContextCompat.checkSelfPermission(this.api.mContext, "android.permission.CAMERA") != 0) {
            this.api.closeDialog();
        }
    }
}
