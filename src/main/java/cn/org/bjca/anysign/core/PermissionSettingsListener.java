/*
 * Opens the system's details page for the host app, named by the package of the pad's context, so
 * the user can grant the camera permission there.
 */
package cn.org.bjca.anysign.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * "设置" in the camera-permission prompt: opens the app's settings page.
 */
final class PermissionSettingsListener implements DialogInterface.OnClickListener {
    private final BJCAAnySignBjcaSingleInputApiNew api;

    PermissionSettingsListener(BJCAAnySignBjcaSingleInputApiNew api) {
        this.api = api;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", api.mContext.getPackageName(), null));
        api.mContext.startActivity(intent);
    }
}
