/*
 * Caches a list of images. Each entry's "filepath" URL is loaded through Glide as a 750 by 400
 * bitmap and written under root_path, and the local path is added back into the same JSON entry.
 * cacheHomePageWithInfo stores the callback and activity in fields and handles every entry in
 * order on the thread pool, since FutureTarget.get blocks until the image has loaded. The updated
 * array goes to callbackContext.success once the last entry is handled. The first exception ends
 * the loop with callbackContext.error.
 */
package com.brileza.android.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.ThreadPool;

import com.brileza.android.config.Configuration;
import com.brileza.android.listener.MaInterface;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONObject;

public class CachePlugin implements MaInterface {
    private static final String TAG = "Test CachePlugin";
    private MainActivity mainActivity;
    private String root_path = Configuration.INNER_PATH;
    private CallbackContext callbackContext;

    @Override
    public void onAfterApplyAllPermission(int requestCode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject obj = (JSONObject) msg.obj;
        }
    };

    private void cacheHomePageWithInfo(CallbackContext callbackContext,Context context, String data) {
        this.callbackContext = callbackContext;
        this.mainActivity = (MainActivity)context;
        LOG.d(TAG, "args : " + data);
        ThreadPool.executeThread(() -> {
            try {
                // data must be a JSON array of objects; an entry without "filepath" throws and
                // stops the remaining downloads.
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    downloadPic(jsonArray, i);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LOG.e(TAG, e.getMessage());
                callbackContext.error(String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * Success is sent only from the last index, so earlier entries are reported only as part of
     * that final array.
     */
    private void downloadPic(JSONArray jsonArray, int i) throws Exception {
        String url = jsonArray.getJSONObject(i).getString("filepath");
        FutureTarget<Bitmap> futureTarget = Glide.with(mainActivity)
                .asBitmap()
                .load(url)
                .into(750, 400);
        // 拿到bitmap
        Bitmap bitmap = futureTarget.get();
        if (bitmap != null) {
            String localImagePath = saveBitmap(bitmap, url.substring(url.lastIndexOf('/') + 1) + ".jpg");
            if (!TextUtils.isEmpty(localImagePath)) {
                jsonArray.getJSONObject(i).put("localImagePath", localImagePath);
            }
            if (i == jsonArray.length() - 1) {
                LOG.d(TAG, " success array:" + jsonArray);
                callbackContext.success(jsonArray);
            }
        }
        LOG.d(TAG, "url68:" + url);
    }

    private String saveBitmap(Bitmap bitmap, String filename) {
        try {
            File filePic;
            File file = new File(root_path);
            if (!file.exists()) {
                file.mkdirs();
            }
            filePic = new File(root_path, filename);
            // An existing file is not rewritten but its path is still returned, so a name cached
            // earlier keeps its old image.
            if (filePic.createNewFile()) {
                FileOutputStream fos = new FileOutputStream(filePic);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
            return filePic.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            LOG.d(TAG, "CachePlugin L111", e);
        }
        // An empty string makes downloadPic leave localImagePath unset for this entry.
        return "";
    }

}
