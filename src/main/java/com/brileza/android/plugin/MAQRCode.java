/*
 * Starts QR scanning for a Cordova page and returns the scanned code. scan stores the callback and
 * activity, then on Android M and later registers a PermissionHelper and requests the QR
 * permission set (the API 33 set on TIRAMISU and later), and onAfterApplyAllPermission opens the
 * scanner; on older versions it opens the scanner directly. onActivityResult turns request 103
 * into success or error and request 200 into an error.
 */
package com.brileza.android.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import cn.zendatec.a.MainActivity;

import com.brileza.android.constants.Permissions;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.util.PermissionHelper;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.apache.cordova.CallbackContext;

public class MAQRCode implements MaInterface {
    /**
     * Both fields are set by scan, which must run before any result arrives.
     */
    private MainActivity mainActivity;
    private CallbackContext callbackContext;

    private void scan(CallbackContext callbackContext, Context context, String params) {
        this.callbackContext = callbackContext;
        this.mainActivity = (MainActivity) context;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            PermissionHelper permissionHelper = new PermissionHelper();

            mainActivity.setPermissionHelper(permissionHelper, this);

            // Request code 201 is passed with the permission set.
            permissionHelper.requestPermission(mainActivity, this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Permissions.PERMISSIONS_QRCODE_API33 : Permissions.PERMISSIONS_QRCODE, 201);
        } else {
            mainActivity.setMaInterface(this);

            scanQRCode();
        }
    }

    private void scanQRCode() {
        Intent intent = new Intent(mainActivity, CaptureActivity.class);
        // Request code 103 is what onActivityResult matches.
        mainActivity.startActivityForResult(intent, 103);
    }

    @Override
    public void onAfterApplyAllPermission(int action) {
        scanQRCode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 103) {
            if (data != null) {
                Bundle bundle = data.getExtras();

                // Null extras end the scan with an error.
                if (bundle == null) {
                    callbackContext.error("扫描失败");
                    return;
                }
                
                // result_type 1 is a decoded code and 2 a failed decode; any other type sends
                // nothing to the page.
                if (bundle.getInt("result_type") == 1) {
                    String resultString = bundle.getString("result_string");

                    if (resultString != null) {
                        int index = resultString.lastIndexOf("/");
                        String code = resultString.substring(index + 1);

                        callbackContext.success(code);
                    } else {
                        callbackContext.error("扫描解析有误");
                    }
                    
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(mainActivity,
                            "解析二维码失败", Toast.LENGTH_SHORT).show();
                    callbackContext.error("扫描失败");
                }
            } else {
                // Back on the scanner gives no data: the scan is cancelled.
                callbackContext.error("cancel");
            }
        } else if (requestCode == 200) {
            // Request 200 ends the call with an error.
            callbackContext.error("权限设置返回");
        }
    }
}
