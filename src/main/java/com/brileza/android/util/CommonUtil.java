package com.brileza.android.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.URLUtil;

import com.brileza.android.bean.HandSignParamBean;
import com.brileza.android.listener.TmpTokenListener;
import com.kernal.passportreader.sdk.utils.DefaultPicSavePath;
import cn.zendatec.a.faceverify.FaceDetectBean;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import cn.zendatec.a.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens and plugins: the app's server and its request envelope, the SDK
 * keys, device facts and WeChat share helpers.
 */
public class CommonUtil {
    private static final String TAG = "Test CommonUtil";

    /** The app's server; the system property "app.server" points it elsewhere (tests, the start). */
    private static final String AUTH_SERVER_URL = "https://dev.server.example/com.ifp.ipartner/";

    public static String getAuthServerURL(String path) {
        return System.getProperty("app.server", AUTH_SERVER_URL) + path;
    }

    /** The URL a request body is posted to. */
    public static String getPostRequest(String url, String body) {
        return url;
    }

    /** Wraps a transaction in the envelope the server answers in kind: packageList.packages.{header, request}. */
    public static JSONObject formatRequestPackageListJSON(String transCode, JSONObject request) throws JSONException {
        JSONObject header = new JSONObject();
        header.put("transCode", transCode);
        header.put("terminal", SystemUtils.getTerminal());
        header.put("requestTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        JSONObject packages = new JSONObject();
        packages.put("header", header);
        packages.put("request", request);
        JSONObject packageList = new JSONObject();
        packageList.put("packages", packages);
        return new JSONObject().put("packageList", packageList);
    }

    public static String getUmAppKey() {
        return "YOUR_UMENG_APP_KEY";
    }

    public static String getUmAppMessageSecret() {
        return "YOUR_UMENG_MESSAGE_SECRET";
    }

    /** Whether a process of this app is the one the user sees. */
    public static boolean isRunningForeground(Application application) {
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(application.getApplicationInfo().processName)) {
                return true;
            }
        }
        return false;
    }

    /** The device's first IPv4 address that is not the loopback one, or null. */
    public static InetAddress getMobileIPAddress() throws Exception {
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address;
                }
            }
        }
        return null;
    }

    /** The Wi-Fi MAC address, or 02:00:00:00:00:00 when the system hides it. */
    public static String getCommonMac(Context context) throws Exception {
        NetworkInterface wlan = NetworkInterface.getByName("wlan0");
        byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
        if (mac == null) {
            return "02:00:00:00:00:00";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static boolean checkAPKInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeChatAppInstalled(IWXAPI api, Context context) {
        if (api != null) {
            return api.isWXAppInstalled();
        }
        return checkAPKInstalled(context, "com.tencent.mm");
    }

    /** Fetches an http(s) file into the app's cache folder; null when it fails. */
    public static File downloadAndCacheFile(Context context, String url) {
        try {
            File file = new File(Path.getCachePath(), URLUtil.guessFileName(url, null, null));
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                FileUtil.copyStream(in, out);
            } finally {
                conn.disconnect();
            }
            return file;
        } catch (Exception e) {
            LOG.e(TAG, "downloadAndCacheFile " + url, e);
            return null;
        }
    }

    /** Decodes a local picture, or an http(s) one after fetching it; null when it fails. */
    public static Bitmap getThumbnail(Context context, String pathOrUrl) {
        String path = pathOrUrl;
        if (URLUtil.isNetworkUrl(pathOrUrl)) {
            File file = downloadAndCacheFile(context, pathOrUrl);
            if (file == null) {
                return null;
            }
            path = file.getAbsolutePath();
        }
        return BitmapFactory.decodeFile(path);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    public static String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /** dp to pixels on this screen (feedback list divider). */
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /* ---- card scanning (OCR) ---- */

    /** The reply key for a label of the ID-card scan's "label:value" result; "" for labels left out. */
    public static String getKeyOfWintoneOcrResult(String label) {
        switch (label) {
            case "姓名": return "name";
            case "性别": return "sex";
            case "民族": return "nation";
            case "出生": return "birthday";
            case "住址": return "address";
            case "公民身份号码": return "ID";
            case "签发机关": return "signOffice";
            case "有效期限": return "validDuration";
            case "签发日期": return "signData";
            case "有效期至": return "validDeadline";
            default: return "";
        }
    }

    /**
     * Fetches temporary cloud keys from the app's server (the credentials storagestr/index gives,
     * as for storage) and hands them to the listener on OkHttp's thread.
     */
    public static void doUpdateTmpToken(TmpTokenListener listener) {
        Request request = new Request.Builder().url(getAuthServerURL("storagestr/index")).get().build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(-1, "获取临时密钥失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject reply = new JSONObject(response.body().string());
                    if (reply.has("data")) {
                        JSONObject c = reply.getJSONObject("data").getJSONObject("credentials");
                        listener.onSuccess(c.getString("tmpSecretId"), c.getString("tmpSecretKey"), c.getString("sessionToken"));
                    } else {
                        JSONObject c = reply.getJSONObject("Credentials");
                        listener.onSuccess(c.getString("TmpSecretId"), c.getString("TmpSecretKey"), c.getString("Token"));
                    }
                } catch (JSONException e) {
                    listener.onError(response.code(), "获取临时密钥失败：" + e.getMessage());
                }
            }
        });
    }

    /** Where OCR pictures go: named as the ID-card scan screen names its own. */
    public static String getOcrFullImagePath() {
        return new DefaultPicSavePath(MyApplication.getApplication()).getFullPicPath();
    }

    public static String getOcrCutImagePath() {
        return new DefaultPicSavePath(MyApplication.getApplication()).getCropPicPath();
    }

    public static String getOcrHeadImagePath() {
        return new DefaultPicSavePath(MyApplication.getApplication()).getHeadPicPath();
    }

    /* ---- cloud storage (COS): the bucket, its region, and the top folder of the app's object keys ---- */

    public static String getCosBucketName() {
        return "YOUR_COS_BUCKET";
    }

    public static String getCosBucketAppRegion() {
        return "ap-guangzhou";
    }

    public static String getCosBucketFolderName() {
        return "brileza";
    }
    /** The face-verification request as the page sends it. */
    public static FaceDetectBean parseJson2DetectBean(String json) {
        return new Gson().fromJson(json, FaceDetectBean.class);
    }

    /** "" when the request can be verified, else what is missing. */
    public static String verifyFaceDetectParam(FaceDetectBean bean) {
        if (bean == null) {
            return "人脸识别参数为空";
        }
        if (android.text.TextUtils.isEmpty(bean.getVerifyType())) {
            return "verifyType不能为空";
        }
        if (android.text.TextUtils.isEmpty(bean.getCardType())) {
            return "证件类型不能为空";
        }
        if (android.text.TextUtils.isEmpty(bean.getCardNumber())) {
            return "证件号码不能为空";
        }
        if (android.text.TextUtils.isEmpty(bean.getCardName())) {
            return "姓名不能为空";
        }
        if ("03".equals(bean.getVerifyType()) && android.text.TextUtils.isEmpty(bean.getRefImagePath())) {
            return "参考图不能为空";
        }
        if ("05".equals(bean.getVerifyType()) && android.text.TextUtils.isEmpty(bean.getDbImagePath())) {
            return "DB调图路径不能为空";
        }
        return "";
    }

    /** The face-compare request: the bean's fields and the liveness vendor. */
    public static JSONObject formatAxaipVerifyBean(FaceDetectBean bean, String vendor) throws JSONException {
        return new JSONObject(new Gson().toJson(bean)).put("vendor", vendor);
    }

    /** Where the face-liveness model file lives. */
    public static String getModelFilePath(WeakReference<Context> context) {
        return new File(context.get().getFilesDir(), "faceidmodel.bin").getAbsolutePath();
    }

    public static boolean isJSONObjectString(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A page's hand-signature request (JSON) as its bean; throws on text that is not a JSON object. */
    public static HandSignParamBean parseJson2SignBean(String json) {
        return new Gson().fromJson(json, HandSignParamBean.class);
    }

    /* ---- web-bridge screen (DsWebViewActivity) ---- */

    /** The MD5 digest of the text as 32 lower-case hex digits. */
    public static String md5Hex(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
