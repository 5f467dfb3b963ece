/*
 * Places a phone call to the number passed as args, with a runtime permission request first on API
 * 23 and later. ringUp keeps the number, callback and activity in fields because the call may
 * happen later: the activity hands the permission outcome back through onAfterApplyAllPermission,
 * which runs call. On older versions the call is made at once.
 */
package com.brileza.android.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import cn.zendatec.a.MainActivity;

import com.brileza.android.constants.Permissions;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.util.PermissionHelper;

import org.apache.cordova.CallbackContext;

public class MARingUp implements MaInterface {
    private String phoneNum;
    private MainActivity mainActivity;
    private CallbackContext callbackContext;

    private void ringUp(CallbackContext callbackContext, Context context, String args) {
        phoneNum = args;
        this.callbackContext = callbackContext;
        mainActivity = (MainActivity) context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(permissionHelper, this);
            // The activity routes the permission result back to this object, and
            // onAfterApplyAllPermission then places the call whatever request code it receives.
            permissionHelper.requestPermission(mainActivity, this, Permissions.PERMISSIONS_CALL, 201);
        }else {
            mainActivity.setMaInterface(this);
            call();
        }
    }

    private void call(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // ACTION_CALL dials directly rather than opening a dialer screen and needs the call
        // permission; the number is appended after tel: exactly as given.
        intent.setData(Uri.parse("tel:"+phoneNum));
        mainActivity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onAfterApplyAllPermission(int requestCode) {
        call();
    }
}
