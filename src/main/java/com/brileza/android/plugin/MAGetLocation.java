/*
 * Reads the device's last known coordinates and returns them as JSON {longitude, latitude} through
 * a Cordova CallbackContext. On API 23+, getLocation asks for location permissions through
 * PermissionHelper, using the API 33 set on 33 and above. Request code 0x0000d3 brings the grant
 * back through onAfterApplyAllPermission into startLocation. Below API 23 it registers itself with
 * MainActivity and starts directly. startLocation rejects the call when system location is off;
 * otherwise it takes a cached fix from the enabled providers without requesting a fresh one.
 */
package com.brileza.android.plugin;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import cn.zendatec.a.MainActivity;

import com.brileza.android.constants.Permissions;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.util.PermissionHelper;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * @desc 获取地理位置插件
 */
public class MAGetLocation implements MaInterface {
    private static int count = 0;
    private static final String TAG = "Test MAGetLocation";
    private CallbackContext callbackContext;
    private MainActivity mainActivity;

    /**
     * 获取位置信息
     *
     * @param callbackContext
     * @param context         Context
     */
    private void getLocation(CallbackContext callbackContext, Context context, String params) {
        this.callbackContext = callbackContext;
        mainActivity = (MainActivity) context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(permissionHelper, this);
            String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = Permissions.PERMISSIONS_LOCATION_API33;
            } else {
                permissions = Permissions.PERMISSIONS_LOCATION;
            }
            // This request code must equal the one checked in onAfterApplyAllPermission, or
            // startLocation is never reached on this path.
            permissionHelper.requestPermission(mainActivity, this, permissions, 0x0000d3);
        } else {
            mainActivity.setMaInterface(this);
            startLocation();
        }
    }

    /**
     * check the GPS
     *
     * @return boolean
     */
    public boolean isLocationEnabled() {
        // From API 19 the LOCATION_MODE setting is read: any value other than 0 (off) counts as
        // enabled, and a missing setting counts as disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(mainActivity.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != 0;
        } else {
            // Older releases keep a list of allowed providers in this setting; a null or empty
            // string means none are allowed.
            String locationProviders = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * 启动定位
     */
    private void startLocation() {
        if (!isLocationEnabled()) {
            callbackContext.error("定位服务未开启，请打开GPS");
            return;
        }
        try {
            LocationManager locationManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            // getProviders(true) lists only enabled providers; once one yields a non-null last
            // known location, the ternary keeps it and later providers are not queried.
            for (String provider : locationManager.getProviders(true)) {
                location = location != null ? location : locationManager.getLastKnownLocation(provider);
            }
            // If no provider has a cached fix, location stays null and this line throws; that
            // exception, like any other in the block, is caught and reported as the generic
            // failure message.
            callbackContext.success(new JSONObject().put("longitude", location.getLongitude()).put("latitude", location.getLatitude()));
        } catch (Exception e) {
            callbackContext.error("获取位置信息失败");
        }
    }


    @Override
    public void onAfterApplyAllPermission(int requestCode) {
        // Only the code sent by getLocation resumes the flow; other codes are ignored.
        if (requestCode == 0x0000d3) {
            startLocation();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
