/*
 * Sets up the app process: onCreate stores the singleton, pre-initialises push, toasts and Umeng
 * analytics, and prunes saved schedule reminders whose start time has passed. The heavier SDK
 * setup is grouped in initSdk, which onCreate does not call, so Umeng push, Bugly crash reporting,
 * the X5 web core, Tencent OCR and WeChat sharing start only when some caller invokes it. Bugly's
 * crash callback also reports the error message to Umeng and attaches device details. The OCR kit
 * set up in initSdk is released in onTerminate.
 */
package cn.zendatec.a;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.brileza.android.bean.ScheduleReminderBean;
import com.brileza.android.util.ApkUtil;
import com.brileza.android.util.CommonUtil;
import com.brileza.android.util.PushHelper;
import com.brileza.android.util.ShareReferenceUtil;
import com.brileza.android.util.SystemUtils;
import com.brileza.android.util.ToastUtils;
import com.brileza.android.util.WeChatShareUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.ocr.sdk.common.OcrModeType;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends MultiDexApplication {

    private static final String TAG = "Test " + MyApplication.class.getSimpleName();

    /**
     * Process-wide singleton; it is null until onCreate runs setInstance, so getApplication
     * returns null before that.
     */
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so that any code reached from the calls below can already get this
        // instance through getApplication.
        setInstance(this);
        PushHelper.preInit(this);
        ToastUtils.init(this);
        // Runs on every process start, so the stored reminders only ever keep entries whose start
        // time is still in the future.
        clearReminderList();
        UMConfigure.setLogEnabled(true);
        // This is only Umeng's pre-initialisation. The push and page-tracking setup in
        // initUmengPushSdk waits until initSdk is called.
        UMConfigure.preInit(getApplicationContext(), CommonUtil.getUmAppKey(), "UMENG_CHANNEL");
    }

    /**
     * Runs the SDK setups in a fixed order: Umeng push, Bugly, X5, OCR, then hands this context to
     * the WeChat share helper.
     */
    public void initSdk() {
        initUmengPushSdk();
        initTencentBuglyReport();
        initTencentX5Core();
        initTencentOCRSDK();
        WeChatShareUtil.getWxShareInstance().setApplicationContext(this);
    }

    private void initTencentOCRSDK() {
        OcrModeType modeType = OcrModeType.OCR_DETECT_AUTO_MANUAL;
        OcrType ocrType = OcrType.IDCardOCR_FRONT;
        // Configures ID-card front-side recognition in auto/manual detect mode, with reflection,
        // reshoot, border and invalid-date warnings, portrait and card cropping, and a quality
        // check on. The copy warning is off, and the auto timeout is 60000.
        OcrSDKConfig ocrSdkConfig = OcrSDKConfig.newBuilder("", "", null)
                .setOcrType(ocrType)
                .setModeType(modeType)
                .setReflectWarn(true)
                .setAutoTimeout(60000)
                .setReshootWarn(true)
                .setCopyWarn(false)
                .setBorderCheckWarn(true)
                .setCropPortrait(true)
                .setCropIdCard(true)
                .setQuality(true)
                .setInvalidDateWarn(true)
                .build();
        // The kit set up here is released again in onTerminate.
        OcrSDKKit.getInstance().initWithConfig(getApplicationContext(), ocrSdkConfig);
    }

    /**
     * 腾讯X5WebView解决方案
     */
    private void initTencentX5Core() {
        // 设置 TBS 初始化优化加载
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        map.put("use_private_classloader", true);
        // These TBS settings are applied before initX5Environment below, in the order the code
        // requires.
        QbSdk.initTbsSettings(map);
        // Both callbacks only log the init result. Nothing waits on them.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.d(TAG, " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
                Log.d(TAG, " onCoreInitFinished  ");
            }
        };//x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
        // Lets the X5 core download over a non-Wi-Fi connection as well.
        QbSdk.setDownloadWithoutWifi(true);//x5内核允许在无wifi状态下下载

        QbSdk.setTbsListener(new TbsListener() {
            /**
             * @param i
             * 下载进度监听
             */
            @Override
            public void onDownloadProgress(int i) {
                Log.d(TAG, " onDownloadProgress ,i =   " + i);
            }

            /**
             * @param i
             * 安装完成监听
             */
            @Override
            public void onInstallFinish(int i) {
                Log.d(TAG, " onInstallFinish ,i =   " + i);
            }

            /**
             * @param i
             * 下载完成监听
             */
            @Override
            public void onDownloadFinish(int i) {
                Log.d(TAG, " onDownloadFinish ,i =   " + i);
            }
        });
    }

    /**
     * 腾讯bugly日志收集上报
     */
    private void initTencentBuglyReport() {
        Context context = getApplicationContext();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel("FIR");//设置渠道
        strategy.setAppVersion("PRDV3.41.001.002");      //应用的版本号
        // 20000 ms, so the SDK waits 20 seconds before handling reports.
        strategy.setAppReportDelay(20000);   //设置SDK处理延时，毫秒
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                          String errorMessage, String errorStack) {
                // Alongside Bugly, the same crash message is reported to Umeng analytics.
                MobclickAgent.reportError(context.getApplicationContext(), errorMessage);
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                map.put("Phone Brand", SystemUtils.getDeviceBrand());
                map.put("Phone Model", SystemUtils.getSystemModel());
                map.put("Phone Version", SystemUtils.getSystemVersion());
                map.put("Phone Manufacturer", SystemUtils.getDeviceManufacturer());
                // 腾讯x5内核崩溃附加信息
                map.put("x5crashInfo", WebView.getCrashExtraMessage(context));
                // The LinkedHashMap keeps the brand, model, version, manufacturer and X5 keys in
                // insertion order in the attached key-value data.
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                           String errorMessage, String errorStack) {
                try {
                    // getBytes with a charset name throws the checked
                    // UnsupportedEncodingException, hence the try. Returning null means no extra
                    // bytes are attached.
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        });

        CrashReport.setIsDevelopmentDevice(context, true);
        String currentProcessName = "PRD";
        String buglyAppId = "";
        if (TextUtils.equals(currentProcessName, "PRD")) {
            // PRD  Bugly
            buglyAppId = "YOUR_BUGLY_PRD_APP_ID";
        } else {
            // DEV Bugly
            buglyAppId = "YOUR_BUGLY_DEV_APP_ID";
        }
        // The third argument turns on Bugly's debug mode only when ApkUtil reports a debug build.
        CrashReport.initCrashReport(getApplicationContext(), buglyAppId, ApkUtil.isApkInDebug(getApplicationContext()), strategy);
    }

    /**
     * 注册推送初始化
     */
    private void initUmengPushSdk() {
        //初始化友盟推送
        PushHelper.init(getApplicationContext());
        // 自动页面统计
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    // 只保留开始时间晚于当前时间的日程提醒
    private void clearReminderList(){
        // The code reads the list stored under "ReminderKey" and calls isEmpty on it straight
        // away, so the helper must return a non-null list.
        List<ScheduleReminderBean> scheduleList = ShareReferenceUtil.getReminderDataList(getApplicationContext(), "ReminderKey");
        if( scheduleList.isEmpty() ){
            return;
        }
        try{
            List<ScheduleReminderBean> reminderList = new ArrayList<>();
            Date nowDate = new Date();
            // Each start time must match this pattern exactly. One unparsable or null value
            // throws, which jumps to the catch before anything is saved.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for( ScheduleReminderBean scheduleReminderBean : scheduleList ){
                Date startDate = sdf.parse(scheduleReminderBean.getScheduleStartTime());
                // The comparison is strict. Given three reminders where two start later than now
                // and one starts exactly now, only the two later ones are kept, in their original
                // order.
                if( startDate.after(nowDate) ){
                    reminderList.add(scheduleReminderBean);
                }
            }
            // Overwrites the stored list with the filtered one.
            ShareReferenceUtil.setReminderDataList(getApplicationContext(), "ReminderKey", reminderList);
        }catch(Exception e){
            // On any failure the stored list stays as it was, because the write above is never
            // reached.
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so this release cannot be
        // relied on to run there.
        OcrSDKKit.getInstance().release();
        super.onTerminate();
    }

    /**
     * 获取 MyApplication 实例
     */
    public static MyApplication getApplication() {
        return instance;
    }

    /**
     * Synchronized, so the write to the static field happens under the class lock.
     */
    private static synchronized void setInstance(MyApplication application) {
        MyApplication.instance = application;
    }

}
