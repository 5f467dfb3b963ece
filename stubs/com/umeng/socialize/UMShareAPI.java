package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for Umeng's share/login SDK (not served here), a sign-in service. It answers as the
 * service does for a user who is not signed in: without WeChat the sign-in fails; otherwise WeChat
 * is opened and, as nobody signs in there, its return (forwarded by the host's onActivityResult)
 * is a cancel.
 */
public class UMShareAPI {
    private static final int ACTION_INFO = 2;
    private static final int REQUEST_CODE = 10103;
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private static UMShareAPI instance;

    private UMAuthListener pendingListener;
    private SHARE_MEDIA pendingPlatform;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(WEIXIN_PACKAGE);
        if (launch == null) {
            listener.onError(platform, ACTION_INFO, new Throwable("没有安装微信"));
            return;
        }
        pendingListener = listener;
        pendingPlatform = platform;
        activity.startActivityForResult(launch, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingListener == null) {
            return;
        }
        UMAuthListener listener = pendingListener;
        pendingListener = null;
        listener.onCancel(pendingPlatform, ACTION_INFO);
    }
}
