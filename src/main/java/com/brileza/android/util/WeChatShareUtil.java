/*
 * Sends text, image, music, video and web-page shares through one lazily created singleton around
 * the OpenSDK. setApplicationContext must run first, since that call creates and registers the
 * IWXAPI that every share sends through. Each public share method logs its arguments and does its
 * work on ThreadPool, so callers return at once. It builds a media object and wraps it in a
 * WXMediaMessage with title, description and, except for text, a square thumbnail. It then sends a
 * SendMessageToWX.Req whose scene is parsed from the target string. Checked failures, such as
 * empty links or a failed download, are reported with long toasts rather than return values.
 */
package com.brileza.android.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import cn.zendatec.a.R;
import cn.zendatec.a.ThreadPool;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.apache.cordova.LOG;

/**
 * Singleton around the WeChat OpenSDK. setApplicationContext (at SDK start) also registers the
 * API, so every share, from any screen, reaches it.
 */
public class WeChatShareUtil {
    private static final String TAG = "Test WeChatShareUtil";
    /**
     * Used both to create and to register the API, so the two calls always name the same app.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Side length in pixels of every thumbnail; each share scales its bitmap to 150 by 150, so
     * images that are not square are stretched.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * volatile so that the double-checked lock in getWxShareInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile WeChatShareUtil wxShareInstance;
    private IWXAPI api;
    private Context appContext;

    public static WeChatShareUtil getWxShareInstance() {
        if (wxShareInstance == null) {
            synchronized (WeChatShareUtil.class) {
                if (wxShareInstance == null) {
                    wxShareInstance = new WeChatShareUtil();
                }
            }
        }
        return wxShareInstance;
    }

    /**
     * Creates and registers the API once the application context is set (SDK start); null before.
     */
    public IWXAPI getWxAPI(){
        // Registration is tried on each call until appContext is set; after it succeeds, the
        // cached api is returned without registering again.
        if (api == null && appContext != null) {
            regToWx();
        }
        return api;
    }

    private void regToWx() {
        api = WXAPIFactory.createWXAPI(appContext, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
    }

    /**
     * Must run before any share method, since the shares send through the api field that this call
     * fills.
     */
    public void setApplicationContext(Context ctx) {
        appContext = ctx;
        getWxAPI();
    }

    public Context getApplicationContext() {
        return appContext;
    }

    /**
     * Returns false before the context is set; after that it asks CommonUtil, passing the current
     * api.
     */
    public boolean isWeChatInstalled() {
        if (null != appContext) {
            return CommonUtil.isWeChatAppInstalled(api, appContext);
        }
        return false;
    }

    /**
     * 文字分享
     * @param target 分享到微信的适用场景
     * @param desc   分享的文字内容
     */
    public void wxShareText(String target, String desc) {
        LOG.d(TAG, "wxShareText: target="+target+",desc="+desc);
        ThreadPool.executeThread(() -> {
            WXTextObject textObj = new WXTextObject();
            textObj.text = desc;
            //用WXTextObject对象初始化一个WXMediaMessage对象

            final WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = desc;
            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text"); //transaction字段用于唯一标识一个请求
            req.message = msg;
            // target must be a decimal number string; otherwise Integer.valueOf throws
            // NumberFormatException inside the pooled task and nothing is sent.
            req.scene = Integer.valueOf(target);
            api.sendReq(req);
        });
    }

    private String buildTransaction(final String type) {
        // For example, type "img" gives "img" followed by the current millisecond count; a null
        // type gives the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 图片分享
     * @param target   分享到微信的适用场景
     * @param imgPath  可以是本地图片地址，也可以是网络图片地址
     */
    public void wxShareImage(String target, String imgPath) {
        LOG.d(TAG, "wxShareImage: target="+target+",imgPath="+imgPath);
        ThreadPool.executeThread(() -> {
            Bitmap bmp = null;
            WXImageObject imgObj = new WXImageObject();
            // http and https paths are first downloaded to a local cache file; any other path goes
            // to CommonUtil.getThumbnail and is sent as in-memory bitmap data.
            if (URLUtil.isHttpsUrl(imgPath) || URLUtil.isHttpUrl(imgPath)) {
                File downloadFile = CommonUtil.downloadAndCacheFile(appContext, imgPath);
                if (null == downloadFile) {
                    ToastUtils.showLongToast("下载图片资源失败");
                    return;
                }
                // Android N 及以上且微信版本支持时，通过 FileProvider 传递文件 Uri，否则传递文件绝对路径
                if (checkAndroidNotBelowN() && checkVersionValid(appContext)) {
                    //微信分享的时候临时赋予权限，不然当前的分享文件在不同的app目录下面，会找不到文件的路径
                    imgObj.setImagePath(getFileUri(appContext, downloadFile));
                } else {
                    imgObj.setImagePath(downloadFile.getAbsolutePath());
                }
                // This bitmap is used only for the thumbnail; the image itself travels as the path
                // or Uri set above.
                bmp = BitmapFactory.decodeFile(downloadFile.getAbsolutePath());
            } else {
                //非http类型的资源都走这里
                bmp = CommonUtil.getThumbnail(appContext, imgPath);
                if (null == bmp) {
                    ToastUtils.showLongToast("分享失败");
                    return;
                }
                // Replaces the empty object, so the image data come from the bitmap rather than
                // from a path.
                imgObj = new WXImageObject(bmp);
            }

            // Reached only from the download branch when the cached file cannot be decoded; a
            // bundled drawable then supplies the thumbnail.
            if (null == bmp) {
                bmp = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.wx_img_temp);
            }

            //初始化WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            //设置缩略图
            msg.thumbData = CommonUtil.bmpToByteArray(thumbBmp, true);
            // The full-size bitmap is recycled only after the scaled copy has been made from it.
            bmp.recycle();

            //构造一个Req
            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img"); //transaction字段用于唯一标识一个请求
            req.message = msg;
            req.scene = Integer.valueOf(target);
            //调用api接口，发送数据到微信
            api.sendReq(req);
        });
    }

    /**
     * Builds a content Uri through FileProvider with the authority package name plus ".provider",
     * which must match the provider declared for the app. It grants the receiving package read
     * access and returns the Uri as a string, or null when the file is null or missing.
     */
    public String getFileUri(Context context, File file) {
        String fileUri = null;
        if (null != file && file.exists()) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fileUri = uri.toString();
        }
        return fileUri;
    }

    /**
     * Reads the supported API level from the installed app through api, so api must already be
     * created.
     */
    public boolean checkVersionValid(Context context) {
        // 微信支持 FileProvider 方式分享所需的最低 SDK 版本
        return api.getWXAppSupportAPI() >= 654314752;
    }

    /**
     * True on Android 7.0 (API 24) and later.
     */
    public boolean checkAndroidNotBelowN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Unlike the public methods, this runs on the caller's thread. It only checks that the file
     * exists, then decodes the whole file and sends it as raw bitmap data.
     */
    private void wxShareLocalImage(String target, String localPath) {
        LOG.d(TAG, "localPath is " + localPath);
        File file = new File(localPath);
        if (!file.exists()) {
            ToastUtils.showLongToast("文件不存在 path = " + localPath);
            return;
        }

        Bitmap bmp = BitmapFactory.decodeFile(localPath);

        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = CommonUtil.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img"); //transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = Integer.valueOf(target);
        api.sendReq(req);
    }

    /**
     * 音乐分享
     * @param target   分享到微信的适用场景
     * @param musicURL 音乐文件的URL，不能为空
     * @param thumb    缩略图，可以是本地图片地址，也可以是网络图片地址，不能为空
     * @param title    音乐文件的标题
     * @param desc     音乐文件的描述
     */
    public void wxShareMusic(String target, String musicURL, String thumb, String title, String desc) {
        LOG.d(TAG, "wxShareMusic: target="+target+",musicURL="+musicURL+",thumb="+thumb+",title="+title+",desc="+desc);
        ThreadPool.executeThread(() -> {
            // Both the music URL and the thumbnail are checked first; if either is empty, the
            // share stops with a toast and nothing is sent.
            if (TextUtils.isEmpty(musicURL) || TextUtils.isEmpty(thumb)) {
                ToastUtils.showLongToast("分享链接或缩略图不能为空");
                return;
            }
            WXMusicObject musicObject = new WXMusicObject();
            musicObject.musicUrl = musicURL;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = musicObject;
            msg.title = title;
            msg.description = desc;
            // A thumbnail is required here: if it cannot be loaded, the share is dropped with a
            // failure toast.
            Bitmap _thumb = CommonUtil.getThumbnail(appContext, thumb);
            if (_thumb != null) {
                Bitmap scaleThumb = Bitmap.createScaledBitmap(_thumb, THUMB_SIZE, THUMB_SIZE, true);
                _thumb.recycle();
                msg.thumbData = CommonUtil.bmpToByteArray(scaleThumb, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("music");
                req.message = msg;
                req.scene = Integer.valueOf(target);
                api.sendReq(req);
            } else {
                ToastUtils.showLongToast("分享失败");
            }
        });
    }

    /**
     * 视频分享
     * @param target   分享到微信的适用场景
     * @param webURL   视频的网络地址 ，不能为空
     * @param thumb    缩略图，可以是本地图片地址，也可以是网络图片地址
     * @param title    视频的标题
     * @param desc     视频的描述
     */
    public void wxShareVideo(String target, String webURL, String thumb, String title, String desc) {
        LOG.d(TAG, "wxShareVideo: target="+target+",webURL="+webURL+",thumb="+thumb+",title="+title+",desc="+desc);
        ThreadPool.executeThread(() -> {
            // Only the URL is checked; an empty thumb goes on to getThumbnail, and if that yields
            // null the share fails with the toast below.
            if (TextUtils.isEmpty(webURL) ) {
                ToastUtils.showLongToast("分享链接或缩略图不能为空");
                return;
            }
            WXVideoObject videoObject = new WXVideoObject();
            videoObject.videoUrl = webURL;
            WXMediaMessage msg = new WXMediaMessage(videoObject);
            msg.mediaObject =videoObject;
            msg.title = title;
            msg.description = desc;
            Bitmap _thumb = CommonUtil.getThumbnail(appContext, thumb);
            if (_thumb != null) {
                Bitmap scaleThumb = Bitmap.createScaledBitmap(_thumb, THUMB_SIZE, THUMB_SIZE, true);
                _thumb.recycle();
                msg.thumbData = CommonUtil.bmpToByteArray(scaleThumb, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("video");
                req.message = msg;
                req.scene = Integer.valueOf(target);
                api.sendReq(req);
            } else {
                ToastUtils.showLongToast("分享失败");
            }
        });
    }

    /**
     * 网页链接分享
     * @param target   分享到微信的适用场景
     * @param webURL   网页的全地址  ,不能为空
     * @param thumb    缩略图，可以是本地图片地址，也可以是网络图片地址
     * @param title    标题
     * @param desc     描述
     */
    public void wxShareWeb(String target, String webURL, String thumb, String title, String desc) {
        LOG.d(TAG, "wxShareWeb: target="+target+",webURL="+webURL+",thumb="+thumb+",title="+title+",desc="+desc);
        ThreadPool.executeThread(() -> {
            if (TextUtils.isEmpty(webURL) || TextUtils.isEmpty(thumb)) {
                ToastUtils.showLongToast("分享链接或缩略图不能为空");
                return;
            }
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = webURL;
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = title;
            msg.description = desc;
            Bitmap _thumb = CommonUtil.getThumbnail(appContext, thumb);
            // If the thumbnail cannot be loaded, the bundled drawable is used so the web share
            // still goes out. The null check below then fails only if that decode also returns
            // null.
            if (null == _thumb) {
                _thumb = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.wx_img_temp);
            }
            if (_thumb != null) {
                Bitmap scaleThumb = Bitmap.createScaledBitmap(_thumb, THUMB_SIZE, THUMB_SIZE, true);
                _thumb.recycle();
                msg.thumbData = CommonUtil.bmpToByteArray(scaleThumb, true);
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = Integer.valueOf(target);
                api.sendReq(req);
            } else {
                ToastUtils.showLongToast("分享失败");
            }
        });
    }

}
