/*
 * Shares text, images, music, video or web pages to WeChat for a Cordova call, keeping the
 * callback, the activity and the JSON payload in fields between steps. androidWXShare stores them.
 * On Android 6.0 and later it asks for storage permissions with request code 221, and the grant
 * returns through onAfterApplyAllPermission, which runs startShare; older versions run startShare
 * at once. startShare checks that WeChat is installed, reads the payload and hands the share to
 * the WeChatShareUtil singleton. The private wxShare helpers build a WXMediaMessage with a 150 by
 * 150 thumbnail and send it through the api field, which only startShare assigns, so they depend
 * on startShare having run first.
 */
package com.brileza.android.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.ThreadPool;

import com.brileza.android.constants.Permissions;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.util.CommonUtil;
import com.brileza.android.util.Path;
import com.brileza.android.util.PermissionHelper;
import com.brileza.android.util.WeChatShareUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class MAShare implements MaInterface {
    /**
     * Callback for the current call; each androidWXShare call overwrites it, so errors from later
     * steps go to the most recent caller.
     */
    private CallbackContext mCallbackContext;
    /**
     * Used for toasts, for starting activities and for posting to the UI thread from the download
     * callbacks.
     */
    private MainActivity mainActivity;
    private PermissionHelper permissionHelper;
    /**
     * Null until startShare runs; every helper sends its request through it.
     */
    private IWXAPI api;

    private static final String TAG = "Test MAShare";

    private static final String SHARE_TYPE_TEXT = "0"; // 分享文字
    private static final String SHARE_TYPE_IMG = "1"; // 分享图片
    private static final String SHARE_TYPE_MUSIC = "2"; // 分享音乐
    private static final String SHARE_TYPE_VIDEO = "3"; // 分享视频
    private static final String SHARE_TYPE_WEBURL = "4"; // 分享网页
    private static final int THUMB_SIZE = 150; //分享的图片大小设置,压缩不然分享中断报错

    /**
     * Raw JSON string from the caller, kept so startShare can still read it after the asynchronous
     * permission grant.
     */
    private String mShareData; // 分享数据信息

    private void androidWXShare(CallbackContext callbackContext, Context context, String data) {
        mCallbackContext = callbackContext;
        // The cast requires the incoming Context to be a MainActivity; any other context throws
        // ClassCastException here.
        mainActivity = (MainActivity) context;
        mShareData = data;
        // Only API 23 and later has runtime permissions, and the permission set switches at API
        // 33. Request code 221 must match the check in onAfterApplyAllPermission, or startShare is
        // never reached on this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(permissionHelper, this);
            permissionHelper.requestPermission(mainActivity, this, Build.VERSION.SDK_INT >= 33 ? Permissions.PERMISSIONS_READ_AND_WRITE_API33 : Permissions.PERMISSIONS_READ_AND_WRITE, 221);	// 其中221为请求权限code，可自定义
        } else {
            // Below API 23 no prompt is needed, so the activity gets this handler and sharing
            // starts immediately.
            mainActivity.setMaInterface(this);
            startShare();
        }
    }

    private void startShare() {
        api = WeChatShareUtil.getWxShareInstance().getWxAPI();
        boolean isWXAppInstalled = CommonUtil.isWeChatAppInstalled(api, mainActivity);
        // Without WeChat, a market details page for its package is opened and the call fails with
        // "cancel", so the caller never gets a success.
        if (!isWXAppInstalled) {
            Uri uri = Uri.parse("market://details?id=com.tencent.mm");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            mainActivity.startActivity(it);
            mCallbackContext.error("cancel");
            return;
        }
        LOG.d(TAG, mShareData);
        try {
            // getString throws JSONException for any of the six keys that is absent, so every key
            // must be present even when the chosen type ignores it; the catch below turns that
            // into a parameter error on the callback.
            JSONObject jsonParam = new JSONObject(mShareData);
            String shareType = jsonParam.getString("shareType"); // 分享类型 (0 文字, 1 图片, 2 音乐, 3 视频, 4 网页)
            String shareTarget = jsonParam.getString("shareTarget"); // 要分享到哪里 (0 会话, 1 朋友圈, 2 收藏)
            String shareUrl = jsonParam.getString("shareUrl"); // 分享链接
            String shareTitle = jsonParam.getString("shareTitle"); // 分享标题
            String shareDesc = jsonParam.getString("shareDesc"); // 分享描述
            String shareThumb = jsonParam.getString("shareThumb"); // 分享图片本地路径或者网络地址
            
            // Only empty strings reach these defaults. An empty shareType becomes "4" (web page),
            // and an empty shareTarget becomes "0", which reuses the text-type constant because
            // its value matches the chat-session target.
            if (TextUtils.isEmpty(shareType)) {
                shareType = SHARE_TYPE_WEBURL;
            }
            if (TextUtils.isEmpty(shareTarget)) {
                shareTarget = SHARE_TYPE_TEXT;
            }
            
            // Dispatch is by exact string match, so any value other than "0" to "3", for example
            // "7", falls through to a web-page share.
            if (TextUtils.equals(shareType, SHARE_TYPE_TEXT)) {
                WeChatShareUtil.getWxShareInstance().wxShareText(shareTarget, shareDesc);
            } else if (TextUtils.equals(shareType, SHARE_TYPE_IMG)) {
                WeChatShareUtil.getWxShareInstance().wxShareImage(shareTarget, shareThumb);
            } else if (TextUtils.equals(shareType, SHARE_TYPE_MUSIC)) {
                WeChatShareUtil.getWxShareInstance().wxShareMusic(shareTarget, shareUrl, shareThumb, shareTitle, shareDesc);
            } else if (TextUtils.equals(shareType, SHARE_TYPE_VIDEO)) {
                WeChatShareUtil.getWxShareInstance().wxShareVideo(shareTarget, shareUrl, shareThumb, shareTitle, shareDesc);
            } else {
                WeChatShareUtil.getWxShareInstance().wxShareWeb(shareTarget, shareUrl, shareThumb, shareTitle, shareDesc);
            }
        } catch (JSONException e) {
            // The message sent back includes the JSON parser's own text, so the caller can see
            // which key failed.
            mCallbackContext.error("传参有误，" + e.getMessage());
            LOG.e(TAG, e.getMessage());
        }
    }

    /**
     * Text share: the same text fills both the text object and the message description.
     */
    private void wxShareText(String target, String text) {
        WXTextObject object = new WXTextObject();
        object.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = object;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        // Integer.valueOf needs a numeric target such as "1"; a non-numeric target throws
        // NumberFormatException before the request is sent.
        req.scene = Integer.valueOf(target);
        api.sendReq(req);
    }

    /**
     * Makes each request id unique by time. "img" at millisecond 123456 gives "img123456", and a
     * null type gives only the digits.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    /**
     * Image share from a local file only; a missing file shows a toast with the path and fails the
     * call before anything is sent.
     */
    private void wxShareImage(String target, String imagePath) {
        File file = new File(imagePath);
        if (!file.exists()) {
            Toast.makeText(mainActivity, "文件不存在 path = " + imagePath, Toast.LENGTH_LONG).show();
            mCallbackContext.error("文件不存在");
            return;
        }

        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(imagePath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The image is decoded at full size, then scaled to exactly THUMB_SIZE square with its
        // aspect ratio ignored, so 600x300 becomes 150x150.
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        // thumbData carries only the small copy; the full image goes by path through setImagePath
        // above.
        msg.thumbData = CommonUtil.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = Integer.valueOf(target);
        api.sendReq(req);
    }

    /**
     * Music share needs both a link and a local thumbnail file. An empty value fails with "error"
     * and a missing file fails with the not-found message, each after a toast.
     */
    private void wxShareMusic(String target, String shareLink, String iconPath, String title, 
            String desc) {
        if (TextUtils.isEmpty(shareLink) || TextUtils.isEmpty(iconPath)) {
            Toast.makeText(mainActivity, "分享链接或缩略图不能为空", Toast.LENGTH_LONG).show();
            mCallbackContext.error("error");
            return;
        }
        File file = new File(iconPath);
        if (!file.exists()) {
            Toast.makeText(mainActivity, "文件不存在 path = " + iconPath, Toast.LENGTH_LONG).show();
            mCallbackContext.error("文件不存在");
            return;
        }

        WXMusicObject music = new WXMusicObject();
        // The link becomes musicUrl; title and desc label the shared card.
        music.musicUrl = shareLink;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = title;
        msg.description = desc;

        Bitmap bmp = BitmapFactory.decodeFile(iconPath);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = CommonUtil.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("music");
        req.message = msg;
        req.scene = Integer.valueOf(target);
        api.sendReq(req);
    }

    /**
     * Applies the same checks and thumbnail steps as the music share, with the link set as
     * videoUrl.
     */
    private void wxShareVideo(String target, String shareLink, String iconPath, String title, 
            String desc) {
        if (TextUtils.isEmpty(shareLink) || TextUtils.isEmpty(iconPath)) {
            Toast.makeText(mainActivity, "分享链接或缩略图不能为空", Toast.LENGTH_LONG).show();
            mCallbackContext.error("error");
            return;
        }
        File file = new File(iconPath);
        if (!file.exists()) {
            Toast.makeText(mainActivity, "文件不存在 path = " + iconPath, Toast.LENGTH_LONG).show();
            mCallbackContext.error("文件不存在");
            return;
        }

        WXVideoObject video = new WXVideoObject();
        video.videoUrl = shareLink;

        WXMediaMessage msg = new WXMediaMessage(video);
        msg.mediaObject = video;
        msg.title = title;
        msg.description = desc;

        Bitmap bmp = BitmapFactory.decodeFile(iconPath);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = CommonUtil.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = Integer.valueOf(target);
        api.sendReq(req);
    }

    /**
     * Web share accepts either a local thumbnail path or a remote address; only the empty checks
     * run before that split.
     */
    private void wxShareWeb(String target, String shareLink, String iconPath, String title,
            String desc) {
        if (TextUtils.isEmpty(shareLink) || TextUtils.isEmpty(iconPath)) {
            Toast.makeText(mainActivity, "分享链接或缩略图不能为空", Toast.LENGTH_LONG).show();
            mCallbackContext.error("error");
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareLink;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;

        // Any icon string starting with "http", https included, is treated as remote and cached
        // under Path.getRootPath() by its last path segment. An address ending in /img/pic.png
        // maps to getRootPath() + "pic.png", with no separator added here.
        if (iconPath.startsWith("http")) {
            String fileName = iconPath.substring(iconPath.lastIndexOf("/") + 1);
            String localPath = Path.getRootPath() + fileName;
            File file = new File(localPath);
            // A cached copy is reused without downloading, so two addresses that end in the same
            // file name share one cache file.
            if (file.isFile() && file.exists()) {
                Bitmap bmp = BitmapFactory.decodeFile(localPath);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                bmp.recycle();

                msg.thumbData = CommonUtil.bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = Integer.valueOf(target);
                api.sendReq(req);
            } else {
                // 开启异步任务下载网络图片
                ThreadPool.executeThread(() -> {
                    // Runs on a pool thread, and enqueue then performs the request on OkHttp's own
                    // threads. msg and the fields are therefore used from a background thread
                    // after wxShareWeb has returned.
                    Request request = new Request.Builder().url(iconPath).build();
                    OkHttpClient client = new OkHttpClient();
                    client.newCall(request).enqueue(new Callback() {

                        @Override
                        public void onFailure(Call call, IOException ioException) {
                            LOG.e(TAG, ioException.getMessage());
                            // The toast must be posted to the UI thread because OkHttp callbacks
                            // run off it; the callback error is sent straight from the background
                            // thread.
                            mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, "文件读写出错", Toast.LENGTH_LONG).show());
                            mCallbackContext.error("error");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            LOG.d(TAG, response.toString());
                            // The response body is written into the cache file, so a later share
                            // of the same address finds it at the check above.
                            try (Sink fileSink = Okio.sink(file);
                                 BufferedSink sink = Okio.buffer(fileSink)) {
                                sink.writeAll(response.body().source());
                                // Closing before decoding flushes the buffered bytes, so
                                // decodeFile reads the whole image; try-with-resources closes the
                                // sinks again afterwards.
                                sink.close();

                                Bitmap bmp = BitmapFactory.decodeFile(localPath);
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                                bmp.recycle();

                                msg.thumbData = CommonUtil.bmpToByteArray(thumbBmp, true);

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("webpage");
                                req.message = msg;
                                req.scene = Integer.valueOf(target);
                                api.sendReq(req);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, "文件读写出错", Toast.LENGTH_LONG).show());
                                mCallbackContext.error("error");
                            }
                        }
                    });
                });
            }
        } else {
            // A local icon path must exist; otherwise the call gets a toast and fails as in the
            // other helpers.
            File file = new File(iconPath);
            if (!file.exists()) {
                Toast.makeText(mainActivity, "文件不存在 path = " + iconPath, Toast.LENGTH_LONG).show();
                mCallbackContext.error("文件不存在");
                return;
            }
            Bitmap bmp = BitmapFactory.decodeFile(iconPath);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            bmp.recycle();

            msg.thumbData = CommonUtil.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = Integer.valueOf(target);
            api.sendReq(req);
        }
    }

    /**
     * Receives the permission result for the request made in androidWXShare; other request codes
     * are ignored, so only 221 starts the share.
     */
    @Override
    public void onAfterApplyAllPermission(int requestCode) {
        if (requestCode == 221) {
            startShare();
        }
    }

    /**
     * Required by MaInterface; this class takes no action on activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        
    }
}
