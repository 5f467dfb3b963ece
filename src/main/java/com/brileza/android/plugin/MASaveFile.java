/*
 * Handles two plugin actions for the main activity: a first-launch flag kept in shared
 * preferences, and downloading an image from an http or https address into the camera folder.
 * saveImageFileToGallery stores the callback and address in fields, then either requests storage
 * permissions on API 23 and later and waits for onAfterApplyAllPermission with code 201, or on
 * older versions calls saveImage directly. saveImage reduces the address to the path after the
 * host, hands it to an asynchronous download helper, and on success asks the media scanner to
 * index image files before returning the local path.
 */
package com.brileza.android.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.utils.FileUtils;

import com.brileza.android.constants.Permissions;
import com.brileza.android.listener.CosDownloadInterface;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.util.Path;
import com.brileza.android.util.PermissionHelper;
import com.brileza.android.util.QCloudCOSUtils;
import com.brileza.android.util.ShareReferenceUtil;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class MASaveFile implements MaInterface {
    private static final String TAG = "Test MASaveFile";
    private MainActivity mainActivity;
    private PermissionHelper permissionHelper;
    private CallbackContext mCallbackContext;
    private String filePath;

    private void queryFirstLaunch(CallbackContext callbackContext, Context context, String args) {
        if (context instanceof MainActivity) {
            // Returns 0 when the stored flag equals 1, meaning a launch has already been recorded;
            // otherwise stores 1 and returns 1, so later calls see 0.
            if (ShareReferenceUtil.get(context, "isFirstLaunch") != null
                    && !TextUtils.isEmpty(ShareReferenceUtil.get(context, "isFirstLaunch").toString())
                    && TextUtils.equals(ShareReferenceUtil.get(context, "isFirstLaunch").toString(), "1")) {
                callbackContext.success("0");
            } else {
                ShareReferenceUtil.save(context, "isFirstLaunch", "1");
                callbackContext.success("1");
            }
        } else {
            callbackContext.error("context in not instance of MainActivity");
        }
    }

    private void saveImageFileToGallery(CallbackContext callbackContext, Context context, String args) {
        mCallbackContext = callbackContext;
        LOG.d("Test", args);
        try {
            JSONObject object = new JSONObject(args);
            this.filePath = object.getString("downloadImagePath");
        } catch (JSONException e) {
            LOG.d(TAG, "调用保存照片到相册传参有误");
            callbackContext.error("调用保存照片到相册传参有误," + e.getMessage());
            return;
        }
        mainActivity = (MainActivity) context;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(permissionHelper, this);
            // API 33 and later use a separate permission set.
            String[] perms = Build.VERSION.SDK_INT >= 33 ? Permissions.PERMISSIONS_LOGIN_API33 : Permissions.PERMISSIONS_LOGIN;
            permissionHelper.requestPermission(mainActivity, this, perms, 201);
        }else {
            mainActivity.setMaInterface(this);
            saveImage();
        }
    }

    private void saveImage(){
        if(TextUtils.isEmpty(filePath)){
            mCallbackContext.error("要保存的文件路径为空");
        }else if(!filePath.startsWith("https://") && !filePath.startsWith("http://")){
            mCallbackContext.error("要保存的文件路径格式不对");
        }else {
            String filePath1 = filePath.replace("http://", "").replace("https://", "");
            int index = filePath1.indexOf("/");
            if (index == -1) index = 0;
            else index += 1;
            String relateTencentPath = filePath1.substring(index);
            // Targets DCIM/Camera on external storage.
            String cacheDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
            // 相册目录无法创建时改用缓存目录
            if (!FileUtils.isFolderExist(cacheDir) && !FileUtils.makeFolders(cacheDir)) {
                cacheDir = Path.getCachePath();
            }
            QCloudCOSUtils.asyncDownloadFile(mainActivity, relateTencentPath, cacheDir, new CosDownloadInterface() {
                @Override
                public void downloadProgress(long progress, long max) {
                    LOG.d(TAG, "downloadProgress: progress = " + progress + " , max = " + max);
                }

                @Override
                public void downloadFail(String msg) {
                    mCallbackContext.error(msg);
                }

                @Override
                public void downloadSuccess(String absoluFilePath) {
                    String extension = FileUtils.getFileExtension(absoluFilePath).toLowerCase();
                    // The extension is lower-cased first, so IMG.PNG counts; other file types are
                    // still returned but not scanned.
                    if ("bmp".equals(extension) || "png".equals(extension) || "jpg".equals(extension) || "webp".equals(extension)) {
                        //通知图库更新
                        File file = new File(absoluFilePath);
                        Uri uri = Uri.fromFile(file);
                        // Asks the media scanner to index this one file so the gallery shows it.
                        mainActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                    mCallbackContext.success(absoluFilePath);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onAfterApplyAllPermission(int requestCode) {
        // Only request code 201, the one used in saveImageFileToGallery, leads to saveImage.
        if(requestCode == 201){
           saveImage();
        }
    }
}
