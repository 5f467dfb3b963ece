/*
 * Takes photos with the system camera or picks them from an album for a Cordova bridge, and sends
 * the result back through that bridge. Each entry method stores the callback and the host
 * activity, and parses its options into shared fields. It then either asks for permissions through
 * PermissionHelper on Android M and later, or runs the next step at once. When asking, it passes
 * an action code that onAfterApplyAllPermission maps back to that next step. The started activity
 * reports to onActivityResult, which branches on the request code and hands photo paths to a
 * result builder that shapes the reply by backType. The callback, activity, output path and
 * options all live in instance fields, so a second request on the same object replaces the state
 * of a pending one.
 */
package com.brileza.android.plugin;

import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.camera.CameraPreviewActivity;
import cn.zendatec.a.feedback.GlideLoader;
import cn.zendatec.a.imagepicker.ImagePicker;
import cn.zendatec.a.utils.FileUtils;

import com.brileza.android.config.Configuration;
import com.brileza.android.constants.Permissions;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.plugin.camera.CameraCore;
import com.brileza.android.util.BitmapUtil;
import com.brileza.android.util.Path;
import com.brileza.android.util.PermissionHelper;
import com.brileza.android.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.bither.util.NativeUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MATakePhoto implements MaInterface {

    private static final String TAG = "Test MATakePhoto";

    /**
     * Callback of the most recent request; every result or error for it goes through here, so a
     * later request redirects replies meant for an earlier one.
     */
    private CallbackContext mCallbackContext;

    /**
     * Host activity taken from the Cordova context by each entry method; it starts activities,
     * shows toasts and forwards results back to this object.
     */
    private MainActivity mainActivity;

    /**
     * Paths returned by the last album pick, read from the "selectItems" extra.
     */
    private ArrayList<String> mImagePaths;

    //相机相关变量
    private String outputImage;           //拍摄后的图片文件名路径
    /**
     * Output location handed to the system camera and later to the media scanner; it is a file URI
     * before Android N and a FileProvider content URI from N on.
     */
    private Uri imageUri;

    private String recordParam = null;

    private String joinRoomParam = "";

    /**
     * Raw args of the last start-live request, checked by startLive after permissions are granted.
     */
    private String startLiveParam = "";

    private String watchLiveParam = "";

    private String watchRecordParam = "";

    /**
     * Reply format chosen by the caller: "1" sends base64 only, "2" sends JSON with imgUrl and
     * imgBase64, "3" sends JSON with path and size, and any other value, including "", sends the
     * plain path.
     */
    public String backType;

    /**
     * Album pick limit kept as a string; "1" makes onActivityResult shape the first pick by
     * backType, while any other value returns the list of paths.
     */
    private String selectLimit = "1";

    //存储的根路径
    private String root_path = Configuration.INNER_PATH;

    private String root_path2 = Path.DCIM_ROOT_PATH;

    //打开系统相机的标识
    public static final int ACTIVITY_RESULT_SYSTEM_TAKE_PHOTO_REQUESTCODE = 1011;

    //打开自定义相机的标识
    public static final int ACTIVITY_RESULT_TAKE_PHOTO_REQUESTCODE = 1010;

    //录制视频标识
    public static final int ACTIVITY_RESULT_RECORD_VIDEO_REQUESTCODE = 1020;

    //选择视频标识
    public static final int ACTIVITY_RESULT_SELECT_VIDEO_REQUESTCODE = 1030;

    //选择照片标识
    public static final int ACTIVITY_RESULT_SELECT_PHOTO_REQUESTCODE = 1040;

    //打开相册的标识
    public static final int SELECT_ALBUM_REQUEST_CODE = 1050;

    /**
     * Both targetWidth and targetHeight must be present and must parse as integers. A missing key
     * raises JSONException, which is reported here. parseInt signals a bad number with
     * NumberFormatException, which this catch does not cover.
     */
    private void takePhoto(CallbackContext callbackContext, Context cordovaContext, String args) {
        mCallbackContext = callbackContext;
        LOG.d(TAG, args);
        try {
            JSONObject jsonObject = new JSONObject(args);
            //图片宽高
            CameraCore.REQUEST_WIDTH = Integer.parseInt(jsonObject.getString("targetWidth"));
            CameraCore.REQUEST_HEIGHT = Integer.parseInt(jsonObject.getString("targetHeight"));
            // optString gives "" when the key is absent, which selects the plain-path reply.
            backType = jsonObject.optString("backType");
        } catch (JSONException e) {
            LOG.d(TAG, "调用相机传参有误");
            mCallbackContext.error("调用相机传参有误," + e.getMessage());
            return;
        }

        // The Cordova context must be a MainActivity; the cast throws ClassCastException
        // otherwise.
        mainActivity = (MainActivity) cordovaContext;
        //请求相机权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            // Registering the helper lets the activity forward permission results; code 202 comes
            // back through onAfterApplyAllPermission and opens the system camera once every
            // permission is granted.
            mainActivity.setPermissionHelper(permissionHelper, this);
            // From API 33 (TIRAMISU) a different permission set is requested.
            permissionHelper.requestPermission(mainActivity, this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Permissions.PERMISSIONS_CAMERA_API33 : Permissions.PERMISSIONS_CAMERA, 202);
        } else {
            // Below M, permissions are granted at install, so the step runs at once; registering
            // this object still matters, because the activity result must reach onActivityResult.
            mainActivity.setMaInterface(this);
            openSystemCamera();
        }
    }

    /**
     * 打开系统相机
     */
    private void openSystemCamera() {
        try {
            Intent intentToTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentToTakePhoto.addCategory(Intent.CATEGORY_DEFAULT);

            // Timestamps go down to milliseconds, so two shots in the same second still get
            // distinct file names.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            // getExternalCacheDir returns null when external storage is unavailable; the resulting
            // exception is caught below and reported as an error.
            outputImage = mainActivity.getExternalCacheDir().getPath() + File.separator
                    + "photo_"
                    + simpleDateFormat.format(new Date()) + ".jpg";

            File file = new File(outputImage);
            // The empty file is created in advance for the camera to write into; the boolean
            // result is ignored, so an existing file of the same name is reused.
            file.createNewFile();       //创建成功时返回true，失败时返回false
            imageUri = Uri.fromFile(file);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus ".provider" and has to match a provider
                // declared in the app manifest, or getUriForFile throws. From Android N, passing a
                // file URI to another app is rejected, hence the content URI.
                imageUri = FileProvider.getUriForFile(mainActivity,
                        mainActivity.getPackageName() + ".provider", file);
            }

            // With EXTRA_OUTPUT set, the camera writes the full-size image to this file instead of
            // returning a thumbnail in the result intent.
            intentToTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            mainActivity.startActivityForResult(intentToTakePhoto, ACTIVITY_RESULT_SYSTEM_TAKE_PHOTO_REQUESTCODE);
        } catch (Exception e) {
            // Any failure while preparing the file or starting the camera ends the request with an
            // error reply.
            mCallbackContext.error("出现异常，" + e.getMessage());
        }

    }

    /**
     * 打开自定义相机
     */
    private void openCamera() {
        //先定义一个文件夹路径，这里为JPG文件路径
        String fileDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        File dir = new File(fileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

        String fileName = fileDir + "ax_camera_" + simpleDateFormat.format(new Date()) + ".jpg";
        File file = new File(fileName);
        LOG.d(TAG, file.getAbsolutePath());
        try {
            boolean newFile = file.createNewFile();       //创建成功时返回true，失败时返回false
            if (newFile) {
                LOG.d(TAG, "file.createNewFile() 成功,fileName=" + fileName);
                Intent intent = new Intent(mainActivity, CameraPreviewActivity.class);
                intent.putExtra("filePath", fileName);
                mainActivity.startActivityForResult(intent, ACTIVITY_RESULT_TAKE_PHOTO_REQUESTCODE);
            } else {
                mCallbackContext.error("文件创建失败！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCallbackContext.error("出现IO异常，" + e.getMessage());
        }
    }

    /**
     * 从相册选择照片
     */
    private void selectPhoto(CallbackContext callbackContext, Context cordovaContext, String args) {
        // Same flow as takePhoto, but it opens the album afterwards and also reads how many photos
        // may be picked.
        mCallbackContext = callbackContext;
        try {
            JSONObject jsonObject = new JSONObject(args);
            //图片宽高
            CameraCore.REQUEST_WIDTH = Integer.parseInt(jsonObject.getString("targetWidth"));
            CameraCore.REQUEST_HEIGHT = Integer.parseInt(jsonObject.getString("targetHeight"));
            //返回参数可以是1(只有base64)和2(标准图片地址和base64)的json格式
            backType = jsonObject.optString("backType");

            // An absent or empty selectLimit falls back to "1", which means a single pick.
            selectLimit = jsonObject.optString("selectLimit");
            if (TextUtils.isEmpty(selectLimit)) {
                selectLimit = "1";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            mCallbackContext.error("出现json异常，" + e.getMessage());
            return;
        }
        mainActivity = (MainActivity) cordovaContext;
        //请求相机权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(permissionHelper, this);
            // Code 203 is routed back to openAlbum with the stored selectLimit.
            permissionHelper.requestPermission(mainActivity, this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Permissions.PERMISSIONS_CAMERA_API33 : Permissions.PERMISSIONS_CAMERA, 203);
        } else {
            mainActivity.setMaInterface(this);

            openAlbum(selectLimit);
        }
    }

    private void androidStartLive(CallbackContext callbackContext, Context cordovaContext, String args) {
        mCallbackContext = callbackContext;
        startLiveParam = args;
        mainActivity = (MainActivity) cordovaContext;
        //请求相机权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(permissionHelper, this);
            // Same permission flow as takePhoto, with code 213 routed back to startLive.
            permissionHelper.requestPermission(mainActivity, this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Permissions.PERMISSIONS_CAMERA_API33 : Permissions.PERMISSIONS_CAMERA, 213);
        } else {
            mainActivity.setMaInterface(this);
            startLive();
        }
    }

    private void androidWatchLive(CallbackContext callbackContext, Context cordovaContext, String args) {
        mCallbackContext = callbackContext;
        watchLiveParam = args;
        mainActivity = (MainActivity) cordovaContext;
        //请求相机权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(permissionHelper, this);
            // Code 214 is routed back to watchLive once permissions are granted.
            permissionHelper.requestPermission(mainActivity, this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Permissions.PERMISSIONS_CAMERA_API33 : Permissions.PERMISSIONS_CAMERA, 214);
        } else {
            mainActivity.setMaInterface(this);
            watchLive();
        }
    }

    private void androidWatchRecord(CallbackContext callbackContext, Context cordovaContext, String args) {
        mCallbackContext = callbackContext;
        watchRecordParam = args;
        mainActivity = (MainActivity) cordovaContext;
        //请求相机权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(permissionHelper, this);
            // Code 215 is routed back to watchRecord once permissions are granted.
            permissionHelper.requestPermission(mainActivity, this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Permissions.PERMISSIONS_CAMERA_API33 : Permissions.PERMISSIONS_CAMERA, 215);
        } else {
            mainActivity.setMaInterface(this);
            watchRecord();
        }
    }

    //更新相册
    private void galleryAddPic(Uri uri) {
        // Asks the media scanner to index the new file so it appears in gallery apps.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        mainActivity.sendBroadcast(mediaScanIntent);
    }


    /**
     * maxCount must be an integer string, because Integer.valueOf throws NumberFormatException
     * on anything else. Passing null image paths clears the previous selection.
     */
    private void openAlbum(String maxCount) {
        //权限都有了可以打开相册了
        ImagePicker.getInstance()
                .setTitle("选择照片")//设置标题
                .showCamera(false)//设置是否显示拍照按钮
                .showImage(true)//设置是否展示图片
                .showVideo(false)//设置是否展示视频
                .setMaxCount(Integer.valueOf(maxCount))//设置最大选择图片数目
                .setSingleType(true)//设置图片视频不能同时选择
                .setImagePaths(null)//不保存上一次选择图片的状态
                .setImageLoader(new GlideLoader())//设置自定义图片加载器
                .start(mainActivity, SELECT_ALBUM_REQUEST_CODE);//REQUEST_CODE为startActivityForResult方法的requestCode

    }

    private void startLive() {
        if (!TextUtils.isEmpty(startLiveParam)) {
        }
    }

    private void watchLive() {
    }

    private void watchRecord() {
    }

    /**
     * Runs after all requested permissions are granted; the code is the one the entry method
     * passed to requestPermission, and unknown codes do nothing.
     */
    @Override
    public void onAfterApplyAllPermission(int actionAfterPermission) {
        if (actionAfterPermission == 202) {
            openSystemCamera();
        } else if (actionAfterPermission == 203) {
            openAlbum(selectLimit);
        } else if (actionAfterPermission == 213) {
            startLive();
        } else if (actionAfterPermission == 214) {
            watchLive();
        } else if (actionAfterPermission == 215) {
            watchRecord();
        }
    }


    /**
     * Created fresh for each request and handed to the activity, which uses it to deliver
     * permission results.
     */
    private PermissionHelper permissionHelper;

    /**
     * 处理相机返回的结果,进行压缩后返回
     */
    private void dealCameraResultCallback(String path) {
        // An empty path ends the request with an error instead of a reply.
        if (TextUtils.isEmpty(path)) {
            mCallbackContext.error("文件路径为空");
            return;
        }

        long fileSize = FileUtils.getFileSize(path);
        /**
         * 2MB = 2 * 1024 * 1024;
         * 2MB以上的拍照文件进行压缩
         */
        if (fileSize >= 2097152L) {
            String compressFilePath = FileUtils.getFolderName(path) + File.separator +
                    FileUtils.getFileNameWithoutExtension(path) + "_compress.jpg";
            boolean compressBitmap = NativeUtil.compressBitmap(path, compressFilePath);
            // When compression fails, both the original and the partial output are deleted, so the
            // user has to take the photo again.
            if (!compressBitmap) {
                FileUtils.deleteFile(path);
                FileUtils.deleteFile(compressFilePath);
                ToastUtils.showLongToast("照片压缩失败，请重试！");
                mCallbackContext.error("照片压缩失败，请重试！");
                return;
            }
            LOG.d(TAG, "raw picture file size is " + FileUtils.getFileSize(path) + " , compress picture file size is " + FileUtils.getFileSize(compressFilePath));

            // The compressed path is used only if that file really exists; otherwise the original
            // path is kept.
            if (FileUtils.isFileExist(compressFilePath)) {
                path = compressFilePath;
            }

        }

        // The reply is built from the final path, so the base64 data and the size below describe
        // the compressed file whenever compression ran.
        if ("1".equals(backType)) {
            mCallbackContext.success(BitmapUtil.transferToBase64Type(path));
        } else if ("2".equals(backType)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("imgUrl", path);
                jsonObject.put("imgBase64", BitmapUtil.transferToBase64Type(path));
                mCallbackContext.success(jsonObject);
            } catch (JSONException e) {
                LOG.d(TAG, e.getMessage());
                mCallbackContext.error(e.getMessage());
            }

        } else if ("3".equals(backType)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("path", path);
                jsonObject.put("size", FileUtils.getFileSize(path));
                mCallbackContext.success(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                LOG.d(TAG, e.getMessage());
                mCallbackContext.error(e.getMessage());
            }
        } else {
            mCallbackContext.success(path);
        }
    }

    /**
     * 处理选择的照片,不压缩直接返回
     */
    private void dealCameraResultCallbackWithoutCompress(String path) {

        if (TextUtils.isEmpty(path)) {
            mCallbackContext.error("文件路径为空");
            return;
        }

        if ("1".equals(backType)) {
            mCallbackContext.success(BitmapUtil.transferToBase64Type(path));
        } else if ("2".equals(backType)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("imgUrl", path);
                jsonObject.put("imgBase64", BitmapUtil.transferToBase64Type(path));
                mCallbackContext.success(jsonObject);
            } catch (JSONException e) {
                LOG.d(TAG, e.getMessage());
                mCallbackContext.error(e.getMessage());
            }

        } else if ("3".equals(backType)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("path", path);
                jsonObject.put("size", FileUtils.getFileSize(path));
                mCallbackContext.success(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                LOG.d(TAG, e.getMessage());
                mCallbackContext.error(e.getMessage());
            }

        } else {
            mCallbackContext.success(path);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == ACTIVITY_RESULT_TAKE_PHOTO_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                // The custom camera activity returns the saved path in the "filePath" extra.
                String filePath = intent.getStringExtra("filePath");
                dealCameraResultCallback(filePath);
            } else if (resultCode == 1) {
                String errMessage = intent.getStringExtra("error");
                // The toast is posted through runOnUiThread so it is shown on the UI thread
                // whichever thread delivers this result.
                mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, errMessage, Toast.LENGTH_LONG).show());
                mCallbackContext.error(errMessage);
            } else {
                mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, "取消操作！", Toast.LENGTH_LONG).show());
                mCallbackContext.error("cancel");
            }
        } else if (requestCode == ACTIVITY_RESULT_SYSTEM_TAKE_PHOTO_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                //更新相册
                galleryAddPic(imageUri);
                dealCameraResultCallback(outputImage);
            } else {
                mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, "取消操作！", Toast.LENGTH_LONG).show());
                mCallbackContext.error("cancel");
            }
        } else if (requestCode == ACTIVITY_RESULT_SELECT_PHOTO_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> paths = intent.getStringArrayListExtra("paths");
                // A list of paths is returned as a JSON array of strings.
                if (paths != null && paths.size() > 0) {
                    JSONArray jsonArray = new JSONArray(paths);
                    mCallbackContext.success(jsonArray);
                }
            } else {
                mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, "取消操作！", Toast.LENGTH_LONG).show());
                mCallbackContext.error("cancel");
            }
        } else if (requestCode == SELECT_ALBUM_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // For a single pick, the first path is shaped by backType; for more, the raw paths
                // go back as a JSON array. An empty pick replies with an empty string in either
                // case.
                if (TextUtils.equals(selectLimit, "1")) {
                    mImagePaths = intent.getStringArrayListExtra("selectItems");
                    if (mImagePaths != null && mImagePaths.size() > 0) {
                        //单选时根据backType处理第一张照片后返回
                        dealCameraResultCallbackWithoutCompress(mImagePaths.get(0));
                    } else {
                        mCallbackContext.success("");
                    }
                } else {
                    mImagePaths = intent.getStringArrayListExtra("selectItems");
                    if (mImagePaths != null && mImagePaths.size() > 0) {
                        JSONArray jsonArray = new JSONArray(mImagePaths);
                        mCallbackContext.success(jsonArray);
                    } else {
                        mCallbackContext.success("");
                    }
                }
            } else {
                mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, "取消操作！", Toast.LENGTH_LONG).show());
                mCallbackContext.error("cancel");
            }
        } else if (requestCode == ACTIVITY_RESULT_RECORD_VIDEO_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                // The video activity returns the file in "path" and an optional cover image in
                // "coverpath".
                String filePath = intent.getStringExtra("path");
                String videoPhotoPath = intent.getStringExtra("coverpath");
                //传参给Web端视频文件路径
                File file = new File(filePath);
                if (file.exists()) {
                    try {
                        // 生成JSON对象
                        JSONObject json = new JSONObject();
                        json.put("path", filePath);
                        json.put("size", FileUtils.getFileSize(filePath));
                        //如果视频封面地址存在，就给该参数
                        if (!TextUtils.isEmpty(videoPhotoPath)) {
                            File videoPhotoFile = new File(videoPhotoPath);
                            if (videoPhotoFile.exists()) {
                                json.put("thumbnailpath", videoPhotoPath);
                            }
                        }
                        // size is the value from FileUtils.getFileSize for the recorded file.
                        mCallbackContext.success(json);
                    } catch (Exception e) {
                        mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, e.getMessage(), Toast.LENGTH_LONG).show());
                        mCallbackContext.error("cancel");
                    }
                } else {
                    mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, "文件不存在！", Toast.LENGTH_LONG).show());
                    mCallbackContext.error("cancel");
                }
            } else {
                mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, "取消操作！", Toast.LENGTH_LONG).show());
                mCallbackContext.error("cancel");
            }
        } else if (requestCode == ACTIVITY_RESULT_SELECT_VIDEO_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                // Same reply shape as the recording branch above: path, size and an optional
                // thumbnailpath.
                String filePath = intent.getStringExtra("path");
                String videoPhotoPath = intent.getStringExtra("coverpath");
                //传参给Web端视频文件路径
                File file = new File(filePath);
                if (file.exists()) {
                    try {
                        // 生成JSON对象
                        JSONObject json = new JSONObject();
                        json.put("path", filePath);
                        json.put("size", FileUtils.getFileSize(filePath));
                        //如果视频封面地址存在，就给该参数
                        if (!TextUtils.isEmpty(videoPhotoPath)) {
                            File videoPhotoFile = new File(videoPhotoPath);
                            if (videoPhotoFile.exists()) {
                                json.put("thumbnailpath", videoPhotoPath);
                            }
                        }
                        mCallbackContext.success(json);
                    } catch (Exception e) {
                        mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, e.getMessage(), Toast.LENGTH_LONG).show());
                        mCallbackContext.error("cancel");
                    }
                } else {
                    mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, "文件不存在！", Toast.LENGTH_LONG).show());
                    mCallbackContext.error("cancel");
                }
            } else {
                mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, "取消操作", Toast.LENGTH_LONG).show());
                mCallbackContext.error("cancel");
            }
        }
    }
}
