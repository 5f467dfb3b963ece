/*
 * Front end for CameraCore that turns a file path into a URI the camera app can write to, and
 * passes the other calls straight through. The hosting activity must forward onResult and the
 * instance state calls so that a capture in progress can finish after the activity is recreated.
 */
package com.brileza.android.plugin.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Process-wide singleton. Each call hands the latest cameraResult and activity to it, while the
 * capture in progress is kept.
 */
public class CameraProxy {

    private CameraCore cameraCore;

    private static CameraProxy cameraProxy;

    /**
     * Later calls keep the existing CameraCore, with its filePath and photoUri, and only swap its
     * callback and activity.
     */
    public static CameraProxy getInstance(CameraCore.CameraResult cameraResult, Activity activity) {
        if (cameraProxy == null) {
            cameraProxy = new CameraProxy(cameraResult, activity);
        } else {
            cameraProxy.cameraCore.attach(cameraResult, activity);
        }
        return cameraProxy;
    }


    private CameraProxy(CameraCore.CameraResult cameraResult, Activity activity) {
        cameraCore = new CameraCore(cameraResult, activity);
    }

    public void getPhoto2Camera(String filePath, Context context) {
        Uri uri;

        // On API 24 (N) and above the file is exposed through the FileProvider with authority
        // package name plus .provider. Below that a file URI is used.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ //如果在Android7.0以上,使用FileProvider获取Uri
            uri = FileProvider.getUriForFile(context, context.getPackageName()+".provider", new File(filePath));
        }else{
            uri = Uri.fromFile(new File(filePath));
        }

        cameraCore.getPhoto2Camera(uri, filePath);
    }

    public void getPhoto2CameraCrop(String filePath, Context context) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".provider", new File(filePath));
        } else {
            uri = Uri.fromFile(new File(filePath));
        }
        cameraCore.getPhoto2CameraCrop(uri, filePath);
    }

    public void getPhoto2Album() {
        cameraCore.getPhoto2Album();
    }

    public void getPhoto2AlbumCrop() {
        cameraCore.getPhoto2AlbumCrop();
    }

    /**
     * Starts the same image picker as getPhoto2Album, with request code 1002.
     */
    public void getVideo2Album() {
        cameraCore.getPhoto2Album();
    }

    public void onResult(int requestCode, int resultCode, Intent intent) {
        cameraCore.onResult(requestCode, resultCode, intent);
    }


    public void onRestoreInstanceState(Bundle state) {
        cameraCore.onRestoreInstanceState(state);
    }

    public void onSaveInstanceState(Bundle outState) {
        cameraCore.onSaveInstanceState(outState);
    }

}
