/*
 * Dialog button listener that closes the signing dialog when camera permission is still not
 * granted, whatever button was pressed. If permission is granted, it does nothing.
 */
package cn.org.bjca.anysign.core;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

final class CameraPermissionListener implements DialogInterface.OnClickListener {
    private BJCAAnySignBjcaSingleInputApiNew api;

    CameraPermissionListener(BJCAAnySignBjcaSingleInputApiNew api) {
        this.api = api;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (ContextCompat.checkSelfPermission(this.api.mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            this.api.closeDialog();
        }
    }
}
