/*
 * Runs image capture flows for a plugin: taking a photo with the camera or picking one from the
 * gallery, each with an optional square crop. The four getPhoto2 methods start an activity for a
 * result with codes 1001 to 1004. onResult, which the hosting activity must call, either reports
 * the image path to CameraResult or, for crop flows, starts a crop activity with 1005 or 1006 and
 * reports once that returns. filePath and photoUri carry state between a launch and its result,
 * and the save and restore methods keep them across activity recreation.
 */
package com.brileza.android.plugin.camera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.brileza.android.util.FileUtil;
import com.brileza.android.util.MiPictureHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CameraCore {
    private static String TAG = "Test CameraCore";

    /**
     * Path reported on success for camera and crop flows. It is set by the camera launchers and by
     * the gallery crop copy.
     */
    private String filePath;

    private Activity activity;

    /**
     * URI the camera writes to and the crop reads and writes. In the gallery flow it is replaced
     * by the picked image's URI.
     */
    private Uri photoUri;

    private CameraResult cameraResult;

    /**
     * Success codes 101 to 104 tell CameraResult which flow finished. The 100x codes are only
     * request codes for startActivityForResult.
     */
    private static final int SUCCESS_PHOTO_CODE = 101; //相册成功的请求码

    private static final int SUCCESS_PHOTO_CROP_CODE = 102; //相册编辑成功的请求码

    private static final int SUCCESS_CAMERA_CODE = 103; //相机成功的请求码

    private static final int SUCCESS_CAMERA_CROP_CODE = 104; //相机编辑成功的请求码

    private static final int REQUEST_TAKE_PHOTO_CODE = 1001; //拍照请求码

    private static final int REQUEST_TAKE_PICTURE_CODE = 1002; //相册请求码

    private static final int REQUEST_TAKE_PHOTO_CROP_CODE = 1003; //拍照编辑请求码

    private static final int REQUEST_TAKE_PICTURE_CROP_CODE = 1004; //相册编辑请求码

    private static final int REQUEST_FINAL_PHOTO_CROP_CODE = 1006; //result相机编辑粘贴请求码

    private static final int REQUEST_FINAL_PICTURE_CROP_CODE = 1005; //result相册编辑粘贴请求码

    /**
     * Crop output size in pixels, 400 by 400 unless changed before a crop starts. It is public and
     * static, so every instance shares it.
     */
    public static int REQUEST_HEIGHT = 400;

    public static int REQUEST_WIDTH = 400;

    CameraCore(CameraResult cameraResult, Activity activity) {
        this.cameraResult = cameraResult;
        this.activity = activity;
    }

    /** Intents start from this activity and results go to this callback from now on. */
    void attach(CameraResult cameraResult, Activity activity) {
        this.cameraResult = cameraResult;
        this.activity = activity;
    }

    /**
     * EXTRA_OUTPUT makes the camera app write the full image to this URI. The read grant on API 24
     * and above lets that app open the FileProvider URI.
     */
    private Intent startTakePhoto(Uri fileProviderUri) {
        photoUri = fileProviderUri;
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileProviderUri);
        return intent;
    }

    private Intent startTakePicture() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");// 开启Pictures画面Type设定为image
        return intent;
    }

    /**
     * Asks a crop activity for a 1:1 JPEG of requestWidth by requestHeight, written back over
     * originalUri. With return-data false the result carries no bitmap, so the caller reports
     * filePath instead.
     */
    private Intent takeCropPicture(Uri originalUri, int requestWidth, int requestHeight) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(originalUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", requestWidth);
        intent.putExtra("outputY", requestHeight);

        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);//将剪切的图片保存到目标Uri中
        intent.putExtra("return-data", false);//若为false则表示不返回数据

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        return intent;
    }


    /**
     * filePath must name the same file as fileProviderUri, because the result reports filePath
     * rather than the URI.
     */
    void getPhoto2Camera(Uri fileProviderUri, String filePath) {
        this.filePath = filePath;
        Intent intent = startTakePhoto(fileProviderUri);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO_CODE);
    }

    void getPhoto2CameraCrop(Uri fileProviderUri, String filePath) {
        this.filePath = filePath;
        Intent intent = startTakePhoto(fileProviderUri);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO_CROP_CODE);
    }

    void getPhoto2Album() {
        Intent intent = startTakePicture();
        activity.startActivityForResult(intent, REQUEST_TAKE_PICTURE_CODE);
    }

    void getPhoto2AlbumCrop() {
        Intent intent = startTakePicture();
        activity.startActivityForResult(intent, REQUEST_TAKE_PICTURE_CROP_CODE);
    }

    /**
     * Must receive every activity result for these request codes. It uses whichever activity and
     * callback attach set last.
     */
    void onResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {//回调成功
                case REQUEST_TAKE_PHOTO_CODE://拍照
                    // Below API 24 the URI is a file URI, so its path replaces filePath. On 24 and
                    // above the stored filePath is reported as given.
                    if (Build.VERSION.SDK_INT < 24) {
                        filePath = photoUri.getPath();
                    }
                    cameraResult.onSuccess(filePath, SUCCESS_CAMERA_CODE, 0);
                    break;

                case REQUEST_TAKE_PHOTO_CROP_CODE: //拍照编辑
                    // The crop reads and writes the photo's own URI (a FileProvider content URI
                    // on API 24+, hence the grants). REQUEST_FINAL_PHOTO_CROP_CODE later reports
                    // filePath.
                    Intent intent1 = takeCropPicture(photoUri, REQUEST_WIDTH, REQUEST_HEIGHT);
                    intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.startActivityForResult(intent1, REQUEST_FINAL_PHOTO_CROP_CODE);
                    break;

                case REQUEST_TAKE_PICTURE_CODE://相册
                    // Some pickers return a paths list. Each entry is followed by a semicolon and
                    // the final character is then cut, so [a, b] gives a;b; and then a;b.
                    ArrayList<String> paths = intent.getStringArrayListExtra("paths");
                    StringBuilder pictureStr = new StringBuilder("");
                    if (paths != null) {
                        for (int i = 0; i < paths.size(); i++) {
                            if (i != paths.size()) {
                                pictureStr.append(paths.get(i)).append(";");
                            } else {
                                pictureStr.append(paths.get(i));
                            }
                        }
                        String pictures = pictureStr.substring(0, pictureStr.length() - 1);
                        if (!TextUtils.isEmpty(pictures)) {
                            cameraResult.onSuccess(pictures, SUCCESS_PHOTO_CODE, 1);
                        } else {
                            cameraResult.onFail("文件没找到");
                        }
                    } else {
                        // Without a paths list, the picked content URI is resolved through the
                        // MediaStore DATA column of its first row.
                        photoUri = intent.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = activity.getContentResolver().query(photoUri, filePathColumn,
                                null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            String imagePath = cursor.getString(columnIndex);
                            cursor.close();
                            if (!TextUtils.isEmpty(imagePath)) {
                                cameraResult.onSuccess(imagePath, SUCCESS_PHOTO_CODE, 1);
                            } else {
                                cameraResult.onFail("文件没找到");
                            }
                        } else {
                            // A null cursor falls back to MiPictureHelper.getPath on the same URI.
                            Uri uri1 = intent.getData();
                            String path = MiPictureHelper.getPath(activity, uri1);
                            if (!TextUtils.isEmpty(path)) {
                                cameraResult.onSuccess(path, SUCCESS_PHOTO_CODE, 1);
                            } else {
                                cameraResult.onFail("文件没找到");
                            }
                        }
                    }
                    break;

                case REQUEST_TAKE_PICTURE_CROP_CODE: //相册编辑
                    // The crop works on a copy of the picked image in the cache, so the picked
                    // image stays as it was; the final crop step reports the copy's filePath.
                    File copy = new File(activity.getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
                    try (InputStream in = activity.getContentResolver().openInputStream(intent.getData());
                         OutputStream out = new FileOutputStream(copy)) {
                        FileUtil.copyStream(in, out);
                    } catch (IOException e) {
                        // If the copy fails, the flow ends with onFail and no crop activity is
                        // started.
                        cameraResult.onFail("文件没找到");
                        break;
                    }
                    filePath = copy.getPath();
                    // Same authority rule as the camera path: the package name plus .provider on
                    // API 24 and above, and a file URI below that.
                    photoUri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(activity,
                            activity.getPackageName() + ".provider", copy) : Uri.fromFile(copy);
                    Intent intent2 = takeCropPicture(photoUri, REQUEST_WIDTH, REQUEST_HEIGHT);
                    intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.startActivityForResult(intent2, REQUEST_FINAL_PICTURE_CROP_CODE);
                    break;

                case REQUEST_FINAL_PICTURE_CROP_CODE: //相册编辑的result
                    cameraResult.onSuccess(filePath, SUCCESS_PHOTO_CROP_CODE, 1);
                    break;

                case REQUEST_FINAL_PHOTO_CROP_CODE: //相机编辑的result
                    cameraResult.onSuccess(filePath, SUCCESS_CAMERA_CROP_CODE, 0);
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) { //取消操作
            // Cancelling any camera step deletes the file at filePath if it exists, so a partial
            // capture is not left behind. Gallery cancels delete nothing.
            switch (requestCode) {
                case REQUEST_FINAL_PHOTO_CROP_CODE:
                case REQUEST_TAKE_PHOTO_CROP_CODE:
                case REQUEST_TAKE_PHOTO_CODE: //取消拍照
                    if (filePath != null) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    cameraResult.onFail("调用相机操作取消");
                    break;
                case REQUEST_TAKE_PICTURE_CODE:
                case REQUEST_TAKE_PICTURE_CROP_CODE:
                case REQUEST_FINAL_PICTURE_CROP_CODE:
                    cameraResult.onFail("调用相册操作取消");
                    break;
                default:
                    break;
            }
        }
    }


    public interface CameraResult {
        /**
         * isPicture is 1 for gallery flows and 0 for camera flows. state is one of the success
         * codes 101 to 104.
         */
        void onSuccess(String url, int state, int isPicture);

        void onFail(String error);
    }

    void onRestoreInstanceState(Bundle state) {
        // If the bundle has no "photoURL", photoUri becomes null.
        photoUri = state.getParcelable("photoURL");
        filePath = state.getString("filePath");
    }

    /**
     * Keys must match onRestoreInstanceState. Uri is Parcelable, so it can be stored directly.
     */
    void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("photoURL", photoUri);
        outState.putString("filePath", filePath);
    }
}
