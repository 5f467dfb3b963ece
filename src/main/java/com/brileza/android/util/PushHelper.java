/*
 * Sets up push messaging in two stages. preInit configures the ACCS connection and pre-initializes
 * the Umeng SDK. init then reports policy consent, fully initializes the SDK and registers the
 * device for push. preInit calls init itself only outside the main process, so the main process
 * must call init later. Vendor push channels are registered only when init runs in the main
 * process.
 */
package com.brileza.android.util;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.agoo.TaobaoRegister;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;

import org.android.agoo.honor.HonorRegister;
import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class PushHelper {
    private static final String TAG = "Test " + "PushHelper";

    public static void preInit(Context context) {
        // ACCS setup failures are caught and printed, so the Umeng pre-initialization below still
        // runs.
        try {
            // 初始化ACCS
            AccsClientConfig.Builder mBuilder = new AccsClientConfig.Builder();
            // The ACCS app key is the Umeng app key with a "umeng:" prefix. The same "default" tag
            // is set here and passed to TaobaoRegister, so both refer to one config.
            mBuilder.setAppKey("umeng:" + CommonUtil.getUmAppKey());
            mBuilder.setAppSecret(CommonUtil.getUmAppMessageSecret());
            mBuilder.setTag("default");
            ACCSClient.init(context, mBuilder.build());
            TaobaoRegister.setAccsConfigTag(context, "default");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 预初始化UMConfigure
        UMConfigure.preInit(context, CommonUtil.getUmAppKey(), CommonUtil.getUmAppMessageSecret());
        // Only child processes finish initialization here; in the main process, init is left to a
        // later call.
        if (!isMainProcess(context)) {
            init(context);
        }
    }

    public static void init(Context context) {
        // Consent is always reported as granted, so init should run only after the user has
        // agreed.
        UMConfigure.submitPolicyGrantResult(context, true);
        UMConfigure.init(context, CommonUtil.getUmAppKey(), "UMENG_CHANNEL",
                UMConfigure.DEVICE_TYPE_PHONE, CommonUtil.getUmAppMessageSecret());
        //微信
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");

        // 应用启动的时候，在主进程及子进程中，请调用PushAgent的onAppStart方法
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.onAppStart();
        // 声音
        pushAgent.setNotificationPlaySound(1);
        //注册推送服务，每次调用register方法都会回调该接口
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.d(TAG,"注册成功：deviceToken --> " + deviceToken);
            }
            @Override
            public void onFailure(String code, String desc) {
                Log.e(TAG,"register failure：--> code:" + code + ",desc:" + desc);
            }
        });
        // Because preInit calls init only outside the main process, this branch runs only when
        // init is called directly in the main process.
        if (isMainProcess(context)) {
            // 主进程中注册厂商通道
            registerDeviceChannel(context);
        }
    }

    //注册小米、华为、OPPO、Vivo、荣耀通道
    private static void registerDeviceChannel(Context context) {
        MiPushRegistar.register(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        // Huawei registration takes an Application, so the application context is cast to one.
        HuaWeiRegister.register((Application) context.getApplicationContext());
        OppoRegister.register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
        VivoRegister.register(context);
        HonorRegister.register(context.getApplicationContext());
    }

    public static boolean isMainProcess(Context context) {
        return UMUtils.isMainProgress(context);
    }

}
