/*
 * Extends the SDK WebView with a two-way JavaScript bridge and a set of native features for hosted
 * pages. Page script calls Java through the injected "_dsbridge" object, or through a prompt on
 * old devices. InnerJavascriptInterface.call resolves "namespace.method" against objects
 * registered with addJavascriptObject and answers either at once as JSON or later through a
 * callback script. Java calls the page with callHandler, which queues calls after each loadUrl or
 * reload until the page's dsinit flushes them, and keeps reply handlers in handlerMap until
 * returnValue reports completion. WebView work is funnelled onto the main thread by
 * runOnMainThread, and the internal chrome client forwards events to any client given to
 * setWebChromeClient.
 */
package cn.zendatec.a.webviewloadplugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.zendatec.a.ThreadPool;
import cn.zendatec.a.faceverify.FaceDetectBean;
import cn.zendatec.a.feedback.BottomPopWindow;
import cn.zendatec.a.feedback.IssueTypeBean;
import cn.zendatec.a.utils.FileUtils;

import com.brileza.android.bean.HandSignParamBean;
import com.brileza.android.bean.VhallLiveParamBean;
import com.brileza.android.util.CommonUtil;
import com.brileza.android.util.Path;
import com.brileza.android.util.ToastUtils;
import com.brileza.android.util.WeChatShareUtil;
import com.alibaba.fastjson.JSON;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native screens opened from the bridge only act when the context is a DsWebViewActivity, and the
 * long-press menu casts the context to Activity, so the view is meant to live inside an activity.
 */
public class TencentWebView extends WebView {

    private Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();

    /**
     * Name of the object injected into the page on API 17 and later; on older devices it is
     * appended to the user agent and forms the "_dsbridge=" prompt prefix.
     */
    private final static String BRIDGE_NAME = "_dsbridge";

    /**
     * Next callback id handed out by callHandler; it starts at 0 and is incremented under the
     * instance lock, so ids are unique per view.
     */
    int callID = 0;

    /**
     * While false, which is the default, JS alert, confirm and prompt dialogs are confirmed at
     * once before any client sees them; volatile because the public setter and the bridge may
     * write it from different threads.
     */
    private volatile boolean alertBoxBlock = false;

    /**
     * Static, so enabling debugging on one view turns on the alert-based bridge error reports in
     * every instance.
     */
    private static boolean isDebug = false;
    /**
     * Application cache directory, set in init to "webcache" under the app's internal files dir
     * and deleted again by clearCache.
     */
    private String APP_CACHE_DIRNAME;
    /**
     * Client supplied through setWebChromeClient; the internal mWebChromeClient forwards to it,
     * and null means the SDK defaults apply.
     */
    private WebChromeClient webChromeClient;

    private static final String TAG = "Test TBSWebView";

    /**
     * Startup queue of native-to-JS calls: a fresh list on each loadUrl or reload, and null once
     * the page has called dsinit, after which calls are sent straight away.
     */
    private ArrayList<CallInfo> callInfoList;

    /**
     * Optional veto consulted by closePage before the activity is finished.
     */
    private JavascriptCloseWindowListener javascriptCloseWindowListener = null;

    // 添加 dsbridge 所需
    private static final String LOG_TAG = "Test dsBridge";
    /**
     * Issue codes that tell the two long-press menu entries apart when the popup reports the
     * chosen item.
     */
    private static final String POPWINDOW_SHARE_MENU = "01";  // 分享
    private static final String POPWINDOW_SAVE_MENU = "02";  // 保存到本地

    /**
     * 开启 WebView 调试，并记录调试开关
     */
    public static void setWebContentsDebuggingEnabled(boolean enabled) {

        // The static WebView debugging switch only exists from KitKat; the flag is recorded on
        // every level so bridge error alerts still work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
        TencentWebView.isDebug = enabled;
    }


    /**
     * One bridge instance serves both the injected object and the old-device prompt path in
     * onJsPrompt.
     */
    private InnerJavascriptInterface innerJavascriptInterface = new InnerJavascriptInterface();

    public TencentWebView(Context context) {
        super(context);
        // Both constructors run the same setup once the SDK view has been built.
        init();
    }

    public TencentWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * Used by runOnMainThread to move work from bridge and network threads onto the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private void init() {
        // Must be set before initSettings, which passes it to setAppCachePath.
        APP_CACHE_DIRNAME = getContext().getFilesDir().getAbsolutePath() + "/webcache";
        // Registers the internal client on the superclass directly, because this class's own
        // setWebChromeClient only stores the caller's client for delegation.
        super.setWebChromeClient(mWebChromeClient);
        initSettings();
        Log.d(LOG_TAG,"getUrl is " + this.getUrl());
        this.setWebViewClient(new WebViewClient() {  // 用于处理页面url的跳转
            @Override
            //同源链接在当前webView里跳转；其他来源的链接交给浏览器打开，不让其页面拿到 dsBridge
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Compares scheme and authority of the current page with the target: https on host
                // A to https on host A stays here, while another host or another scheme goes to an
                // external activity. With no current page, String.valueOf gives "null", which has
                // no scheme, so any link with a scheme is sent out.
                Uri page = Uri.parse(String.valueOf(view.getUrl()));
                Uri target = Uri.parse(url);
                if (TextUtils.equals(page.getScheme(), target.getScheme()) && TextUtils.equals(page.getAuthority(), target.getAuthority())) {
                    view.loadUrl(url);
                } else {
                    try {
                        // If no app can handle the link the error is only logged, and the
                        // navigation is still consumed.
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (ActivityNotFoundException e) {
                        LOG.e(TAG, e.getMessage());
                    }
                }
                // Returning true in both branches means the SDK never follows the original
                // navigation; same-origin links are loaded through this class's loadUrl, which
                // also resets the startup queue.
                return true;
            }
        });
    }

    // 添加长按事件并处理之
    public void setLongClickEvent() {
        // Has to be called explicitly to enable the image menu; only image hits open it, and other
        // long presses return false so default handling continues.
        this.setLongClickable(true);
        this.setOnLongClickListener(v -> {
            LOG.d(TAG, "recv long click event");
            WebView.HitTestResult hitTestResult = this.getHitTestResult();
            if (null == hitTestResult) {
                return false;
            }
            int resultType = hitTestResult.getType();
            LOG.d(TAG, "hit test result type is " + resultType);
            if (resultType != WebView.HitTestResult.IMAGE_TYPE) {  // 不是图片不处理
                return false;
            }

            // For an image hit the extra is the image source, either a network URL or a data URL.
            String imgUrl = hitTestResult.getExtra();
            LOG.d(TAG,"long click image url is " + imgUrl);

            // Two entries in fixed order, share then save; the popup hands the chosen bean back to
            // the lambda below.
            ArrayList<IssueTypeBean> popDatas = new ArrayList<>();
            IssueTypeBean bean = new IssueTypeBean();
            bean.setIssueCode(POPWINDOW_SHARE_MENU);
            bean.setIssueName("发送给朋友");
            IssueTypeBean bean2 = new IssueTypeBean();
            bean2.setIssueCode(POPWINDOW_SAVE_MENU);
            bean2.setIssueName("保存到手机");
            popDatas.add(bean);
            popDatas.add(bean2);
            // Requires the view's context to be an Activity.
            BottomPopWindow popWindow = new BottomPopWindow((Activity) this.getContext(),popDatas, iss -> {
                if (TextUtils.equals(iss.getIssueCode(),POPWINDOW_SHARE_MENU)) {
                    // When the share utility reports its app missing, a market details intent is
                    // started instead and nothing is shared.
                    if (!WeChatShareUtil.getWxShareInstance().isWeChatInstalled()) {  // 没有安装微信跳转到应用市场
                        Uri uri = Uri.parse("market://details?id=com.tencent.mm");
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        this.getContext().startActivity(intent);
                        return;
                    }
                    // Data URLs have to be written to a file before sharing; only the
                    // "data:image/png;base64," prefix is recognised, so other data URLs take the
                    // else branch and are passed on unchanged.
                    if (imgUrl.startsWith("data:image/png;base64,")) {
                        // The timestamp runs to milliseconds, giving names of "save_" plus 17
                        // digits plus ".png", so quick repeats do not reuse a name within the same
                        // millisecond.
                        String dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
                        String pathName = Path.getCachePath() + "save_" + dateFormat + ".png";
                        if (saveImageData(imgUrl.replace("data:image/png;base64,", ""), pathName)) {
                            WeChatShareUtil.getWxShareInstance().wxShareImage("0",pathName);
                        }
                    } else {
                        // Any source that is not a PNG data URL, network or otherwise, is handed
                        // to the share utility as is.
                        WeChatShareUtil.getWxShareInstance().wxShareImage("0",imgUrl);
                    }
                } else if (TextUtils.equals(iss.getIssueCode(),POPWINDOW_SAVE_MENU)) {
                    if (imgUrl.startsWith("data:image/png;base64,")) {
                        // Saved images go to DCIM/Camera on external storage; if that folder is
                        // missing and cannot be created, the cache path from Path is used instead.
                        String folderName = Environment.getExternalStorageDirectory() + File.separator
                                + Environment.DIRECTORY_DCIM + File.separator
                                + "Camera" + File.separator;
                        boolean folderExist = FileUtils.isFolderExist(folderName);
                        if (!folderExist) {
                            folderExist = FileUtils.makeFolders(folderName);
                            if (!folderExist) {
                                folderName = Path.getCachePath();
                            }
                        }
                        String dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
                        String pathName = folderName + "save_" + dateFormat + ".png";
                        // Only after a successful decode and write does the user get a toast and
                        // the media scanner get the file, so the picture shows up in the gallery.
                        if (saveImageData(imgUrl.replace("data:image/png;base64,", ""), pathName)) {
                            ToastUtils.showLongToast("图片已保存至" + FileUtils.getFolderName(pathName) + "文件夹中");
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            File file = new File(pathName);
                            Uri contentUri = Uri.fromFile(file);
                            mediaScanIntent.setData(contentUri);
                            this.getContext().sendBroadcast(mediaScanIntent);
                        }
                    } else if (imgUrl.startsWith("http://")||imgUrl.startsWith("https://")) {
                        saveImage(imgUrl);
                    }
                } else {
                    LOG.d(TAG, " unknown pop menu ");
                }
            });
            popWindow.show();
            return true;  // 表示执行了本方法 就不执行下面的方法
        });
    }

    /*
        初始化相关配置
     */
    private void initSettings() {
        // Order matters: the cache directory is already set, and the built-in "_dsb" object is
        // registered before the bridge object is exposed.
        WebSettings webSettings = getSettings();
        webSettings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, third-party cookies are accepted for this view and http content
            // inside https pages is refused.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // File and content URLs may be loaded, while the two FileURLs settings below keep file
        // pages from reading other files or other origins.
        webSettings.setAllowFileAccess(true);    // 设置允许访问文件数据
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);   //不允许file协议页面的Js访问其他file协议的URL
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false); //不允许通过file url加载的Javascript读取其他本地文件或任意来源
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);   //设置启用数据库
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Images stay blocked until onProgressChanged reports 100, which lifts the block so
        // pictures load after the rest of the page.
        webSettings.setBlockNetworkImage(true);      //把图片加载放在最后来加载渲染
        // 以下添加 dsBridge 所需配置
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCachePath(APP_CACHE_DIRNAME);
        webSettings.setUseWideViewPort(true);
        // end 以上添加 dsBridge 所需配置
        addInternalJavascriptObject();
        // addJavascriptInterface is only used above Jelly Bean, i.e. API 17 and up; older devices
        // get the bridge name in the user agent and reach Java through onJsPrompt instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            super.addJavascriptInterface(innerJavascriptInterface, BRIDGE_NAME);
        } else {
            webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + BRIDGE_NAME);
        }
    }

    /**
     * 保存base64解码的图片
     */
    private boolean saveImageData(String base64Data, String realPath) {
        // Decodes the whole payload and writes it to realPath in one go; returns true only when
        // write and flush succeed, and on any decode or IO failure shows a toast from the main
        // thread and returns false.
        try (OutputStream os = new FileOutputStream(realPath)) {
            // 对字节数组字符串进行Base64解码并生成图片
            byte[] bs = Base64.decode(base64Data,Base64.DEFAULT);
            // 生成图片
            os.write(bs);
            os.flush();
            return true;
        } catch (Exception e) {
            // 解码或写入失败时提示
            runOnMainThread(()->ToastUtils.showLongToast("图片解码有误"));
        }
        return false;
    }

    /**
     * save img to dcim
     */
    private void saveImage(String imgUrl) {
        // Same folder choice as the long-press save of data URLs: DCIM/Camera, created if needed,
        // otherwise the app cache path.
        String folderName = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DCIM + File.separator
                + "Camera" + File.separator;
        boolean folderExist = FileUtils.isFolderExist(folderName);
        if (!folderExist) {
            folderExist = FileUtils.makeFolders(folderName);
            if (!folderExist) {
                folderName = Path.getCachePath();
            }
        }
        // The file name is whatever follows the last slash of the URL, query string included, so a
        // URL ending in /img/p.jpg saves as p.jpg and replaces an existing file of that name.
        String realPath = folderName + imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
        final File file = new File(realPath);
        try {
            // The request is built on a pool thread and then enqueued, so OkHttp runs the
            // callbacks on its own threads; toasts therefore go through runOnMainThread.
            ThreadPool.executeThread(() -> {
                Request request = new Request.Builder().url(imgUrl).build();
                OkHttpClient okHttpClient = new OkHttpClient();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LOG.e(TAG,e.getMessage());
                        runOnMainThread(()->ToastUtils.showLongToast("文件读写出错"));
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        LOG.d(TAG,response.toString());

                        // Streams the response body straight into the file; the sink is closed
                        // before the success toast and the scan broadcast so the scanner finds the
                        // complete file.
                        try (Sink sink = Okio.sink(file); BufferedSink bufferedSink = Okio.buffer(sink)) {
                            bufferedSink.writeAll(response.body().source());
                            bufferedSink.close();
                            runOnMainThread(()->ToastUtils.showLongToast("图片已保存至" + FileUtils.getFolderName(realPath) + "文件夹中"));
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(file);
                            mediaScanIntent.setData(contentUri);
                            TencentWebView.this.getContext().sendBroadcast(mediaScanIntent);
                        } catch (Exception e) {
                            LOG.e(TAG,e.getMessage());
                            runOnMainThread(()->ToastUtils.showLongToast("图片保存失败，错误原因:" + e.getMessage()));
                        }
                    }
                });
            });
        } catch (Exception e) {
            // Only catches failures while submitting to the pool; download and write errors are
            // reported inside the callbacks.
            runOnMainThread(()->ToastUtils.showLongToast("出现异常," + e.getMessage()));
        }
    }

    /**
     * A client passed to setWebChromeClient can implement this to receive the two-argument
     * openFileChooser, which the internal client only passes on to clients of this type.
     */
    @Deprecated
    public interface FileChooser {
        void openFileChooser(ValueCallback uploadMsg, String acceptType);

        void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);
    }

    /**
     * Registered on the superclass in init; each callback forwards to webChromeClient when one is
     * set and otherwise falls back to the SDK default, with extra work for progress, JS dialogs,
     * prompts and file choosing.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int i) {
            LOG.d(TAG," onProgressChanged , newProgress is " + i);
            if (webChromeClient != null) {
                webChromeClient.onProgressChanged(webView, i);
            } else {
                super.onProgressChanged(webView, i);
            }
            // Progress is mirrored into the hosting DsWebViewActivity's dialog, always with 0 as
            // the second argument.
            if (getContext() instanceof DsWebViewActivity) {
                ((DsWebViewActivity)getContext()).showProgressDialog(i,0);
            }
            if (i >= 100) {
                getSettings().setBlockNetworkImage(false);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            LOG.d(TAG," onReceivedTitle , title is " + s);
            if (webChromeClient != null) {
                webChromeClient.onReceivedTitle(webView, s);
            } else {
                super.onReceivedTitle(webView, s);
            }
        }

        @Override
        public void onReceivedIcon(WebView webView, Bitmap bitmap) {
            if (webChromeClient != null) {
                webChromeClient.onReceivedIcon(webView, bitmap);
            } else {
                super.onReceivedIcon(webView, bitmap);
            }
        }

        @Override
        public void onReceivedTouchIconUrl(WebView webView, String s, boolean b) {
            if (webChromeClient != null) {
                webChromeClient.onReceivedTouchIconUrl(webView, s, b);
            } else {
                super.onReceivedTouchIconUrl(webView, s, b);
            }
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            if (webChromeClient != null) {
                webChromeClient.onShowCustomView(view, customViewCallback);
            } else {
                super.onShowCustomView(view, customViewCallback);
            }
        }

        @Override
        public void onShowCustomView(View view, int orientation, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            if (webChromeClient != null) {
                webChromeClient.onShowCustomView(view, orientation, customViewCallback);
            } else {
                super.onShowCustomView(view, orientation, customViewCallback);
            }
        }

        @Override
        public void onHideCustomView() {
            if (webChromeClient != null) {
                webChromeClient.onHideCustomView();
            } else {
                super.onHideCustomView();
            }
        }

        @Override
        public boolean onCreateWindow(WebView webView, boolean b, boolean b1, Message message) {
            if (webChromeClient != null) {
                return webChromeClient.onCreateWindow(webView, b, b1, message);
            } else {
                return super.onCreateWindow(webView, b, b1, message);
            }
        }

        @Override
        public void onRequestFocus(WebView webView) {
            if (webChromeClient != null) {
                webChromeClient.onRequestFocus(webView);
            } else {
                super.onRequestFocus(webView);
            }
        }

        @Override
        public void onCloseWindow(WebView webView) {
            if (webChromeClient != null) {
                webChromeClient.onCloseWindow(webView);
            } else {
                super.onCloseWindow(webView);
            }
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String s1, JsResult jsResult) {
            LOG.d(TAG,"onJsAlert url is " + url + " , message is " + s1 + " , result is " + jsResult.toString());
            // With blocking off, the alert is confirmed before any client runs, so page script
            // continues without waiting for the user.
            if (!alertBoxBlock) {
                jsResult.confirm();
            }
            if (webChromeClient != null) {
                return webChromeClient.onJsAlert(webView, url, s1, jsResult);
            } else {
                LOG.d(TAG,"onJsAlert  return onJsAlert ");
            }
            // Without a client, true is returned so the SDK shows no alert dialog of its own.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {

            LOG.d(TAG,"onJsConfirm url is " + url + " , message is " + message);
            if (!alertBoxBlock) {
                jsResult.confirm();
            }
            // When there is no client or the client returns false, the SDK default handling runs
            // as well.
            if (webChromeClient != null && webChromeClient.onJsConfirm(webView, url, message, jsResult)) {
                return true;
            }
            return super.onJsConfirm(webView, url, message, jsResult);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
            LOG.d(TAG,"onJsPrompt url is " + url + " , message is " + message);
            // Old-device bridge path: the page sends "_dsbridge=" plus the method name as the
            // message and the JSON arguments as the default value. The 10-character prefix is cut,
            // so "_dsbridge=ns.echo" becomes "ns.echo", and call's JSON answer becomes the
            // prompt's return value.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                if(message.startsWith("_dsbridge=")) {
                    jsPromptResult.confirm(innerJavascriptInterface.call(message.substring(10), defaultValue));
                    return true;
                }
            }

            if (!alertBoxBlock) {
                jsPromptResult.confirm();
            }
            if (webChromeClient != null && webChromeClient.onJsPrompt(webView, url, message, defaultValue, jsPromptResult)) {
                return true;
            }
            return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
        }

        @Override
        public boolean onJsBeforeUnload(WebView webView, String s, String s1, JsResult jsResult) {
            if (webChromeClient != null) {
                return webChromeClient.onJsBeforeUnload(webView, s, s1, jsResult);
            } else {
                return super.onJsBeforeUnload(webView, s, s1, jsResult);
            }
        }

        @Override
        public void onExceededDatabaseQuota(String s, String s1, long l, long l1, long l2, WebStorage.QuotaUpdater quotaUpdater) {
            if (webChromeClient != null) {
                webChromeClient.onExceededDatabaseQuota(s, s1, l, l1, l2, quotaUpdater);
            } else {
                super.onExceededDatabaseQuota(s, s1, l, l1, l2, quotaUpdater);
            }
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage,long quota, WebStorage.QuotaUpdater quotaUpdater) {
            // Unlike the other callbacks, the SDK default runs here even after the client has
            // handled the event.
            if (webChromeClient != null) {
                webChromeClient.onReachedMaxAppCacheSize(requiredStorage,quota,quotaUpdater);
            }
            super.onReachedMaxAppCacheSize(requiredStorage,quota,quotaUpdater);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
            if (webChromeClient != null) {
                webChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
            } else {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            if (webChromeClient != null) {
                webChromeClient.onGeolocationPermissionsHidePrompt();
            } else {
                super.onGeolocationPermissionsHidePrompt();
            }
        }

        @Override
        public boolean onJsTimeout() {
            if (webChromeClient != null) {
                return webChromeClient.onJsTimeout();
            }
            return super.onJsTimeout();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (webChromeClient != null) {
                return webChromeClient.onConsoleMessage(consoleMessage);
            }
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            if (webChromeClient != null) {
                return webChromeClient.getDefaultVideoPoster();
            } else {
                return super.getDefaultVideoPoster();
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (webChromeClient != null) {
                return webChromeClient.getVideoLoadingProgressView();
            } else {
                return super.getVideoLoadingProgressView();
            }
        }

        @Override
        public void getVisitedHistory(ValueCallback<String[]> valueCallback) {
            if (webChromeClient != null) {
                webChromeClient.getVisitedHistory(valueCallback);
            } else {
                super.getVisitedHistory(valueCallback);
            }
        }

        public void openFileChooser(ValueCallback vc, String acceptType) {

            // The older two-argument chooser is only honoured by clients that implement
            // FileChooser; for any other client the request is dropped.
            if (webChromeClient instanceof FileChooser) {
                ((FileChooser) webChromeClient).openFileChooser(vc, acceptType);
            }
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType,
                                    String capture) {
            LOG.d(TAG,"openFileChooser : acceptType = " + acceptType + " , capture = " + capture);
            // Inside a DsWebViewActivity the activity keeps the upload callback and asks for the
            // camera permission; the external client is not consulted.
            if (getContext() instanceof DsWebViewActivity) {
                ((DsWebViewActivity)getContext()).setUploadMessage(uploadFile);
                ((DsWebViewActivity)getContext()).requestCameraPermission();
                return;
            }
            if (webChromeClient != null) {
                webChromeClient.openFileChooser(uploadFile, acceptType, capture);
            } else {
                super.openFileChooser(uploadFile, acceptType, capture);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadFile, WebChromeClient.FileChooserParams fileChooserParams) {
            LOG.d(TAG,"onShowFileChooser : fileChooserParams = " + fileChooserParams.toString());
            // Same hand-over for the multi-file callback; returning true tells the SDK the chooser
            // is being handled.
            if (getContext() instanceof DsWebViewActivity) {
                ((DsWebViewActivity) getContext()).setUploadCallbackAboveL(uploadFile);
                ((DsWebViewActivity) getContext()).requestCameraPermission();
                return true;
            }
            if (webChromeClient != null) {
                return webChromeClient.onShowFileChooser(webView, uploadFile, fileChooserParams);
            } else {
                return super.onShowFileChooser(webView, uploadFile, fileChooserParams);
            }
        }
    };

    /**
     * Object exposed to page script as "_dsbridge"; its call method is the single entry through
     * which JS reaches every registered namespace.
     */
    class InnerJavascriptInterface {

        /**
         * Logs every bridge error; in debug mode it also raises a JS alert, escaping single quotes
         * so the message fits inside the quoted alert string.
         */
        private void PrintDebugInfo(String error) {
            LOG.d(LOG_TAG,error);
            if(isDebug) {
                evaluateJavascript(String.format("alert('%s')", "DEBUG ERR MSG:\\n" + error.replaceAll("\\'", "\\\\'")));
            }
        }

        /**
         * Resolves and runs one JS request. argStr must be a JSON object whose "data" is the
         * argument and whose optional "_dscbstub" names the JS callback. Returns
         * {"code":0,"data":...} after a synchronous method and {"code":-1} otherwise; asynchronous
         * methods also get {"code":-1} straight away, and their result arrives later through the
         * callback.
         */
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            String error = "Js bridge  called, but can't find a corresponded " +
                    "JavascriptInterface object , please check your code!";
            methodName = methodName.trim();
            // Splits at the last dot, so "ui.dialog.show" gives namespace "ui.dialog" and method
            // "show", while a bare name uses the "" namespace.
            String[] nameStr = parseNamespace(methodName);
            methodName = nameStr[1];
            Object jsb = javaScriptNamespaceInterfaces.get(nameStr[0]);
            JSONObject jsonRet = new JSONObject();
            try {
                // Starts as the failure answer so every early return below reports code -1.
                jsonRet.put("code",-1);
            } catch (JSONException e) {
                e.printStackTrace();
                LOG.e(TAG,e.getMessage());
            }
            if (jsb == null ) {
                PrintDebugInfo(error);
                return jsonRet.toString();
            }

            Object arg = null;
            Method method = null;
            String callback = null;
            try {
                // Missing keys are tolerated: without "data" the argument is null, and without
                // "_dscbstub" an asynchronous result is never sent to the page.
                JSONObject jsonArgs = new JSONObject(argStr);
                if (jsonArgs.has("_dscbstub")) {
                    callback = jsonArgs.getString("_dscbstub");
                }
                if (jsonArgs.has("data")) {
                    // The value keeps its org.json type (JSONObject, JSONArray, String, number,
                    // Boolean or JSONObject.NULL), which is why the bridge methods cast it.
                    arg = jsonArgs.get("data");
                }
            } catch (JSONException e) {
                error = String.format("The argument of \"%s\" must be a JSON object string!", methodName);
                PrintDebugInfo(error);
                e.printStackTrace();
                return jsonRet.toString();
            }

            Class<?> cls = jsb.getClass();
            boolean asyn = false;
            try {
                // The asynchronous signature (Object, CompletionHandler) is tried first, so it
                // wins when a class has both; getMethod only finds public methods.
                method = cls.getMethod(methodName, new Class[]{Object.class, CompletionHandler.class});
                asyn = true;
            } catch (Exception e) {
                try {
                    method = cls.getMethod(methodName, new Class[]{Object.class});
                } catch (Exception ex) {
                    LOG.e(TAG,ex.getMessage());
                }
                LOG.e(TAG,e.getMessage());
            }

            if (method == null) {
                error = "Not find method \"" + methodName + "\" implementation! please check if the  signature or namespace of the method is right ";
                PrintDebugInfo(error);
                return jsonRet.toString();
            }

            // A method must carry @JavascriptInterface even though it is found by reflection, so
            // public helpers with a matching signature cannot be called from the page.
            JavascriptInterface annotation = method.getAnnotation(JavascriptInterface.class);
            if (annotation == null) {
                error = "Method " + methodName + " is not invoked, since  it is not declared with JavascriptInterface annotation! ";
                PrintDebugInfo(error);
                return jsonRet.toString();
            }

            // Lets reflection invoke public methods declared in non-public classes, such as the
            // anonymous object registered under "_dsb".
            method.setAccessible(true);
            try {
                if (!asyn) {
                    Object ret1 = method.invoke(jsb, arg);
                    jsonRet.put("code",0);
                    jsonRet.put("data",ret1);
                    return jsonRet.toString();
                } else {
                    final String cb = callback;
                    // Each completion becomes a script run through evaluateJavascript, which posts
                    // to the main thread, so the target may complete from any thread.
                    method.invoke(jsb, arg, new CompletionHandler() {

                        @Override
                        public void complete(Object retValue) {
                            complete(retValue, true);
                        }

                        @Override
                        public void complete() {
                            complete(null, true);
                        }

                        @Override
                        public void setProgressData(Object value) {
                            complete(value, false);
                        }

                        // Builds "cb({...}.data);" and, on a final value, appends a delete of the
                        // global callback: with cb "dscb3" and value "ok" the script is
                        // dscb3({"code":0,"data":"ok"}.data);delete window.dscb3. setProgressData
                        // passes false, so the callback survives for further values.
                        private void complete(Object retValue, boolean complete) {
                            try {
                                JSONObject jsonRet = new JSONObject();
                                jsonRet.put("code",0);
                                jsonRet.put("data", retValue);
                                if (cb != null) {
                                    String jsStr = String.format("%s(%s.data);", cb, jsonRet.toString());
                                    if (complete) {
                                        jsStr += "delete window." + cb;
                                    }
                                    evaluateJavascript(jsStr);
                                }
                            } catch (Exception e) {
                                LOG.e(TAG,e.getMessage());
                            }
                        }
                    });

                }
            } catch (Exception e) {
                // An exception thrown by the target method arrives here wrapped by reflection and
                // is reported as a parameter error with code -1.
                LOG.e(TAG,e.getMessage());
                error = String.format("Call failed：The parameter of \"%s\" in Java is invalid.", methodName);
                PrintDebugInfo(error);
                return jsonRet.toString();
            }
            return jsonRet.toString();
        }
    }

    /**
     * KitKat and later evaluate in place with no result callback; older levels use a javascript:
     * URL through super.loadUrl, which skips this class's loadUrl so the startup queue is not
     * reset.
     */
    private void _evaluateJavascript(String script) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.evaluateJavascript(script, null);
        } else {
            super.loadUrl("javascript:" + script);
        }
    }
    /**
     * Entry for running script from any thread; it logs the script and defers the evaluation to
     * the main thread.
     */
    public void evaluateJavascript(String script) {
        LOG.d(TAG,"evaluateJavascript scrip is " + script);
        runOnMainThread(()->_evaluateJavascript(script));
    }

    @Override
    public void loadUrl(String url) {
        // Each navigation starts a fresh startup queue on the main thread, so native calls made
        // before the new page calls dsinit are held back instead of going to a page that is not
        // listening yet.
        runOnMainThread(()->{
            this.callInfoList = new ArrayList<>();
            super.loadUrl(url);
        });
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        runOnMainThread(()->{
            this.callInfoList = new ArrayList<>();
            super.loadUrl(url, additionalHttpHeaders);
        });
    }

    @Override
    public void reload() {
        runOnMainThread(()->{
            this.callInfoList = new ArrayList<>();
            super.reload();
        });
    }

    /**
     * Returns {namespace, method}: "a.b.c" gives {"a.b","c"}, "c" gives {"","c"}, and ".c" gives
     * {"","c"}.
     */
    private String[] parseNamespace(String method) {
        int pos = method.lastIndexOf('.');
        String namespace = "";
        if (pos != -1) {
            namespace = method.substring(0, pos);
            method = method.substring(pos + 1);
        }
        return new String[]{namespace, method};
    }

    /**
     * Registers the built-in native API under the "_dsb" namespace, reached as "_dsb.name" from
     * page script. Methods taking a CompletionHandler are asynchronous and answer through it; all
     * but hasNativeMethod post their work to the main thread.
     */
    private void addInternalJavascriptObject() {
        addJavascriptObject(new Object() {
            @JavascriptInterface
            public boolean hasNativeMethod(Object name) throws JSONException {
                JSONObject jsonObject = (JSONObject) name;
                String methodName = jsonObject.getString("name").trim();
                String type = jsonObject.getString("type").trim();
                String[] nameStr = parseNamespace(methodName);
                Object jsb = javaScriptNamespaceInterfaces.get(nameStr[0]);
                if (jsb != null) {
                    Class<?> cls = jsb.getClass();
                    boolean asyn = false;
                    Method method = null;
                    try {
                        method = cls.getMethod(nameStr[1], new Class[]{Object.class, CompletionHandler.class});
                        asyn = true;
                    } catch(Exception e) {
                        try {
                            method = cls.getMethod(nameStr[1], new Class[]{Object.class});
                        } catch (Exception ex) {
                            LOG.e(TAG,ex.getMessage());
                        }
                        LOG.e(TAG,e.getMessage());
                    }
                    if (method != null) {
                        JavascriptInterface annotation = method.getAnnotation(JavascriptInterface.class);
                        if (annotation != null) {
                            if ( "all".equals(type) ||
                                    asyn && "asyn".equals(type) ||
                                    !asyn && "syn".equals(type)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

            // Sent by the page once its bridge is ready; flushes the queued native calls and ends
            // queuing until the next navigation.
            @JavascriptInterface
            public void dsinit(Object ojb) {
                runOnMainThread(()->dispatchStartupQueue());
            }

            // Closes the hosting Activity unless the listener vetoes; a non-null argument is
            // returned to the caller as the "closePage" string extra with RESULT_OK. The null
            // return reaches the page as data null.
            @JavascriptInterface
            public String closePage(Object object) {
                LOG.d(TAG,"recv closePage");
                runOnMainThread(()->{
                    if (javascriptCloseWindowListener != null) {
                        boolean ret = javascriptCloseWindowListener.onClose();
                        if (!ret) return;
                    }
                    Context context = TencentWebView.this.getContext();
                    if (context instanceof Activity) {
                        LOG.d(TAG,"finish current activity");
                        LOG.d(TAG,"object is " + object);
                        if (object != null) {
                            Intent intent = new Intent();
                            intent.putExtra("closePage",object.toString());
                            ((Activity)context).setResult(Activity.RESULT_OK,intent);
                        }
                        ((Activity)context).finish();
                    }
                });
                return null;
            }

            // 拨打电话
            @JavascriptInterface
            public void makeCall(Object object) {
                // Expects {"phoneNum":...}; only a non-empty, all-digit number opens the dialer
                // with it filled in, and placing the call is left to the user.
                LOG.d(TAG,"makeCall");
                runOnMainThread(()->{
                    try {
                        JSONObject jsonObject = (JSONObject)object;
                        String phoneNum = jsonObject.getString("phoneNum");
                        if (TextUtils.isEmpty(phoneNum) || ! TextUtils.isDigitsOnly(phoneNum)) {
                            Toast.makeText(TencentWebView.this.getContext(),"参数输入有误",Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + phoneNum);
                        intent.setData(data);
                        TencentWebView.this.getContext().startActivity(intent);
                    } catch (Exception e) {
                        LOG.e(TAG,e.getMessage());
                    }
                });
            }

            // 打开人脸识别
            @JavascriptInterface
            public void faceDetect(Object params, final CompletionHandler<Object> handler) {
                // params is cast to String, so the page must send the JSON as a string value; a
                // non-empty message from verifyFaceDetectParam is returned through the handler
                // instead of starting the check.
                runOnMainThread(()->{
                    try {
                        LOG.d(TAG,"faceDetect , 入参 : " + params.toString());
                        FaceDetectBean detectBean = CommonUtil.parseJson2DetectBean((String)params);
                        String verifyRet = CommonUtil.verifyFaceDetectParam(detectBean);
                        if (!TextUtils.isEmpty(verifyRet)) {
                            handler.complete(verifyRet);
                            return;
                        }
                        Context context = TencentWebView.this.getContext();
                        if (context instanceof DsWebViewActivity) {
                            ((DsWebViewActivity)context).requestCameraFaceVerify(detectBean,handler);
                        }
                    } catch (Exception e) {
                        LOG.e(TAG,e.getMessage());
                        handler.complete(e.getMessage());
                    }
                });
            }

            /**
             * 手写签名
             */
            @JavascriptInterface
            public void handSign(Object params, final CompletionHandler<Object> handler) {
                // Also expects a string argument; without a DsWebViewActivity the handler is never
                // completed and the page callback stays pending.
                runOnMainThread(()->{
                    try {
                        LOG.d(TAG,"handSign 入参： " + params.toString());
                        HandSignParamBean paramBean = CommonUtil.parseJson2SignBean((String)params);
                        Context context = TencentWebView.this.getContext();
                        if (context instanceof DsWebViewActivity) {
                            ((DsWebViewActivity)context).requestHandSign(paramBean,handler);
                        }
                    } catch (Exception e) {
                        LOG.e(TAG,e.getMessage());
                        handler.complete(e.getMessage());
                    }
                });
            }

            /**
             * 手写点评
             */
            @JavascriptInterface
            public void handComment(Object params, final CompletionHandler<Object> handler) {
                runOnMainThread(()->{
                    try {
                        // All six keys are read with getString, so a missing one throws and its
                        // message is returned through the handler.
                        JSONObject jsonObject = (JSONObject)params;
                        String name = jsonObject.getString("name");
                        String authNo = jsonObject.getString("authNo");
                        String authType = jsonObject.getString("authType");
                        String signTitle = jsonObject.getString("signTitle");
                        String cloudPath = jsonObject.getString("cloudPath");
                        String signPerson = jsonObject.getString("signPerson");

                        LOG.d(TAG,"handComment 入参： " + jsonObject.toString());
                        HandSignParamBean paramBean = new HandSignParamBean();
                        paramBean.setAuthNo(authNo);
                        paramBean.setAuthType(authType);
                        paramBean.setCloudPath(cloudPath);
                        paramBean.setName(name);
                        paramBean.setSignPerson(signPerson);
                        paramBean.setSignTitle(signTitle);
                        Context context = TencentWebView.this.getContext();
                        if (context instanceof DsWebViewActivity) {
                            ((DsWebViewActivity)context).requestHandComment(paramBean,handler);
                        }
                    } catch (Exception e) {
                        LOG.d(TAG,e.getMessage());
                        handler.complete(e.getMessage());
                    }
                });
            }

            /**
             * 切换屏幕方向
             */
            @JavascriptInterface
            public void switchScreenOrientation(Object params,final CompletionHandler<Object> handler) {
                runOnMainThread(()->{
                    try {
                        JSONObject jsonObject = (JSONObject)params;
                        LOG.d(TAG,"switchScreenOrientation 入参： " + jsonObject.toString());
                        // Empty or "0" means portrait; any other value, such as "1", selects
                        // landscape.
                        String param = jsonObject.getString("orientation");  // 0 竖屏；1 横屏
                        if (TextUtils.isEmpty(param)) {
                            param = "0";
                        }
                        Context context = TencentWebView.this.getContext();
                        if (context instanceof DsWebViewActivity) {
                            ((DsWebViewActivity)context).setRequestedOrientation(TextUtils.equals(param,"0") ?
                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        // Reports success even when the context is not a DsWebViewActivity and
                        // nothing changed.
                        handler.complete("success");
                    } catch (Exception e) {
                        LOG.d(TAG,e.getMessage());
                        handler.complete(e.getMessage());
                    }
                });
            }

            @JavascriptInterface
            public void wxShare(Object params) {
                runOnMainThread(()->{
                    try {
                        JSONObject jsonObject = (JSONObject)params;
                        LOG.d(TAG,"wxShare , 入参:" + jsonObject.toString());
                        if (!WeChatShareUtil.getWxShareInstance().isWeChatInstalled()) {  // 没有安装微信跳转到应用市场
                            Uri uri = Uri.parse("market://details?id=com.tencent.mm");
                            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                            TencentWebView.this.getContext().startActivity(intent);
                            return;
                        }

                        // 微信分享 shareType:分享类型 0-文本 1-图片 2-音乐 3-视频 其他-链接，默认 4；shareTarget 默认 0
                        String shareType = jsonObject.optString("shareType");
                        String shareTarget = jsonObject.optString("shareTarget");
                        String shareUrl = jsonObject.optString("shareUrl");
                        String shareTitle = jsonObject.optString("shareTitle");
                        String shareDesc = jsonObject.optString("shareDesc"); // 分享描述 或者 分享文本
                        String shareThumb = jsonObject.optString("shareThumb");

                        // optString yields "" for missing keys, so no key is required; an empty
                        // type becomes "4", which falls through to the web page share, and an
                        // empty target becomes "0".
                        shareType = TextUtils.isEmpty(shareType) ? "4" : shareType;
                        shareTarget = TextUtils.isEmpty(shareTarget) ? "0" : shareTarget;
                        if (TextUtils.equals(shareType,"0")) {  // 文本分享
                            WeChatShareUtil.getWxShareInstance().wxShareText(shareTarget,shareDesc);
                        } else if (TextUtils.equals(shareType,"1")) {
                            WeChatShareUtil.getWxShareInstance().wxShareImage(shareTarget,shareThumb);
                        } else if (TextUtils.equals(shareType,"2")) {
                            WeChatShareUtil.getWxShareInstance().wxShareMusic(shareTarget,shareUrl,shareThumb,shareTitle,shareDesc);
                        } else if (TextUtils.equals(shareType,"3")) {
                            WeChatShareUtil.getWxShareInstance().wxShareVideo(shareTarget,shareUrl,shareThumb,shareTitle,shareDesc);
                        } else {  // 默认网页形式分享
                            WeChatShareUtil.getWxShareInstance().wxShareWeb(shareTarget,shareUrl,shareThumb,shareTitle,shareDesc);
                        }
                    } catch (Exception e) {
                        LOG.e(TAG,e.getMessage());
                    }
                });
            }

            // Hands the handler to the activity, which completes it after its permission flow;
            // params is not used.
            @JavascriptInterface
            public void requestLocation(Object params, final CompletionHandler<Object> handler) {  // 定位
                runOnMainThread(()->{
                    LOG.d(TAG,"requestLocation");
                    Context context = TencentWebView.this.getContext();
                    if (context instanceof DsWebViewActivity) {
                        ((DsWebViewActivity)context).requestLocationPermission(handler);
                    }
                });
            }

            // Forwards the argument object as a JSON string, together with the handler, to the
            // activity method of the same name.
            @JavascriptInterface
            public void skipToZMN(Object params, final CompletionHandler<Object> handler) {
                runOnMainThread(()->{
                    LOG.d(TAG,"skipToZMN");
                    try {
                        JSONObject jsonObject = (JSONObject)params;
                        LOG.d(TAG,"skipToZMN , 入参:" + jsonObject.toString());
                        Context context = TencentWebView.this.getContext();
                        if (context instanceof DsWebViewActivity) {
                            ((DsWebViewActivity)context).skipToZMN(jsonObject.toString(),handler);
                        }
                    } catch (Exception e) {
                        LOG.e(TAG,e.getMessage());
                        handler.complete(e.getMessage());
                    }
                });
            }

            /**
             * 图片ocr识别
             */
            @JavascriptInterface
            public void ocrCertification(Object params, final CompletionHandler<Object> handler) {
                runOnMainThread(()->{
                    try {
                        JSONObject jsonObject = (JSONObject)params;
                        LOG.d(TAG,"ocrCertification , 入参:" + jsonObject.toString());
                        // A value that getInt cannot turn into an int throws, and the message is
                        // returned through the handler.
                        int cardType = jsonObject.getInt("cardType");
                        if (TencentWebView.this.getContext() instanceof DsWebViewActivity) {
                            ((DsWebViewActivity)TencentWebView.this.getContext()).requestCameraOCR(cardType,handler);
                        }
                    } catch (Exception e) {
                        LOG.d(TAG,e.getMessage());
                        handler.complete(e.getMessage());
                    }
                });
            }

            /**
             * 拍照
             */
            @JavascriptInterface
            public void takePhoto(Object params, final CompletionHandler<Object> handler) {
                LOG.d(TAG," takePhoto");
                runOnMainThread(()->{
                    if (TencentWebView.this.getContext() instanceof DsWebViewActivity) {
                        ((DsWebViewActivity) TencentWebView.this.getContext()).requestCameraTakePhoto(handler);
                    }
                });
            }

            /**
             * 从相册中选择图片或者文件
             */
            @JavascriptInterface
            public void selectPhoto(Object params, final CompletionHandler<Object> handler) {
                LOG.d(TAG," selectPhoto");
                runOnMainThread(()->{
                    try {
                        JSONObject jsonObject = (JSONObject)params;
                        LOG.d(TAG,"selectPhoto , 入参:" + jsonObject.toString());
                        String selectLimit = jsonObject.getString("selectLimit");
                        if (TencentWebView.this.getContext() instanceof DsWebViewActivity) {
                            ((DsWebViewActivity) TencentWebView.this.getContext()).requestSelectPhoto(selectLimit,handler);
                        }
                    } catch (Exception e) {
                        LOG.d(TAG,e.getMessage());
                        handler.complete(e.getMessage());
                    }
                });
            }

            // 开始视频直播
            @JavascriptInterface
            public void startLive(Object params, final CompletionHandler<Object> handler) {
                runOnMainThread(()->{
                    try {
                        LOG.d(TAG,"startLive , 入参:" + params.toString());
                        // Parsed with fastjson into the live parameter bean; on failure the
                        // handler gets {"status":1,"errorMessage":...} instead of a bare message,
                        // as do watchLive and watchRecord.
                        VhallLiveParamBean paramBean = JSON.parseObject(params.toString(),VhallLiveParamBean.class);
                        if (TencentWebView.this.getContext() instanceof DsWebViewActivity) {
                            ((DsWebViewActivity)TencentWebView.this.getContext()).requestCameraStartLive(paramBean,handler);
                        }
                    } catch (Exception e) {
                        LOG.d(TAG,e.getMessage());
                        JSONObject object = new JSONObject();
                        try {
                            object.put("status",1);
                            object.put("errorMessage",e.getMessage());
                            handler.complete(object);
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                });
            }

            // 实时视频直播观看
            @JavascriptInterface
            public void watchLive(Object params, final CompletionHandler<Object> handler) {
                runOnMainThread(()->{
                    try {
                        LOG.d(TAG,"watchLive , 入参:" + params.toString());
                        // Same parsing and error shape as startLive, handed to the viewing flow.
                        VhallLiveParamBean paramBean = JSON.parseObject(params.toString(),VhallLiveParamBean.class);
                        if (TencentWebView.this.getContext() instanceof DsWebViewActivity) {
                            ((DsWebViewActivity)TencentWebView.this.getContext()).requestCameraWatchLive(paramBean,handler);
                        }
                    } catch (Exception e) {
                        LOG.d(TAG,e.getMessage());
                        JSONObject object = new JSONObject();
                        try {
                            object.put("status",1);
                            object.put("errorMessage",e.getMessage());
                            handler.complete(object);
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                });
            }

            // 回看直播
            @JavascriptInterface
            public void watchRecord(Object params, final CompletionHandler<Object> handler) {
                runOnMainThread(()->{
                    try {
                        LOG.d(TAG,"watchRecord , 入参:" + params.toString());
                        // Same parsing and error shape as startLive, handed to the playback flow.
                        VhallLiveParamBean paramBean = JSON.parseObject(params.toString(),VhallLiveParamBean.class);
                        if (TencentWebView.this.getContext() instanceof DsWebViewActivity) {
                            ((DsWebViewActivity)TencentWebView.this.getContext()).requestCameraWatchRecord(paramBean,handler);
                        }
                    } catch (Exception e) {
                        LOG.d(TAG,e.getMessage());
                        JSONObject object = new JSONObject();
                        try {
                            object.put("status",1);
                            object.put("errorMessage",e.getMessage());
                            handler.complete(object);
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                });
            }

            /**
             * 文件上传到腾讯云
             */
            @JavascriptInterface
            public void cosUpload(Object params, final CompletionHandler<Object> handler) {
                runOnMainThread(()->{
                    try {
                        // Expects a JSON array, which is passed to the activity in its string
                        // form.
                        JSONArray jsonArray = (JSONArray) params;
                        LOG.d(TAG,"cosUpload , 入参:" + jsonArray.toString());
                        if (TencentWebView.this.getContext() instanceof DsWebViewActivity) {
                            ((DsWebViewActivity)TencentWebView.this.getContext()).uploadCOS(jsonArray.toString(), handler);
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, e.getMessage());
                        handler.complete(e.getMessage());
                    }
                });
            }

            @JavascriptInterface
            public void disableJavascriptDialogBlock(Object object) {
                runOnMainThread(()-> {
                    JSONObject jsonObject = (JSONObject)object;
                    try {
                        // "disable" true clears the block so dialogs are confirmed at once again;
                        // false lets dialogs wait for the user or the client.
                        alertBoxBlock = !jsonObject.getBoolean("disable");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }

            // The page's reply to a native callHandler: {"id":n,"complete":bool,"data":...}. The
            // matching handler gets data on every reply and is removed only when complete is true,
            // so partial values may arrive first; replies for unknown ids are ignored.
            @JavascriptInterface
            public void returnValue(Object object) throws JSONException {
                runOnMainThread(()->{
                    JSONObject jsonObject = (JSONObject) object;
                    int id = 0;
                    try {
                        id = jsonObject.getInt("id");
                        boolean complete = jsonObject.getBoolean("complete");
                        OnReturnValue handler = handlerMap.get(id);
                        Object data = null;
                        if (jsonObject.has("data")) {
                            data = jsonObject.get("data");
                        }
                        if (handler != null) {
                            handler.onValue(data);
                            if (complete) {
                                handlerMap.remove(id);
                            }
                        }
                    } catch (JSONException e) {
                        LOG.e(TAG,e.getMessage());
                    }
                });
            }
        }, "_dsb");
    }

    /**
     * One native-to-JS call in the shape passed to window._handleMessageFromNative.
     */
    private class CallInfo {
        public String data = null;
        public int callbackId;
        public String method;

        public CallInfo(String method, int id, Object[] args) {
            if (args == null) {
                args = new Object[0];
            }
            // Arguments become a JSON array string, e.g. args {"hi",1} give data "[\"hi\",1]" and
            // null args give "[]".
            JSONArray jsonArray = new JSONArray(Arrays.asList(args));
            this.data = jsonArray.toString();
            this.callbackId = id;
            this.method = method;
        }

        @Override
        public String toString() {
            // Produces {"method":m,"callbackId":id,"data":"<array string>"}, so data is a string
            // the page has to parse again.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("method", this.method);
                jsonObject.put("callbackId", this.callbackId);
                jsonObject.put("data", this.data);
            } catch (JSONException e) {
                LOG.e(TAG,e.getMessage());
            }
            return jsonObject.toString();
        }
    }

    /**
     * Sends queued calls in their original order, then sets the list to null so later callHandler
     * calls go out directly; a second dsinit finds null and does nothing.
     */
    private synchronized void dispatchStartupQueue() {
        if (callInfoList != null) {
            for (CallInfo info : callInfoList) {
                dispatchJavascriptCall(info);
            }
            callInfoList = null;
        }
    }

    private void dispatchJavascriptCall(CallInfo info) {

        // The call object is inlined as a JS literal into the page's handler invocation.
        evaluateJavascript(String.format("window._handleMessageFromNative(%s)", info.toString()));
    }

    /**
     * Takes the next id, keeps the handler under it for returnValue, and queues the call while the
     * page is not initialised or dispatches it at once. Shares the instance lock with
     * dispatchStartupQueue, so an add cannot fall between the flush and the clearing of the list.
     */
    public synchronized  <T> void callHandler(String method, Object[] args,OnReturnValue<T> handler) {

        CallInfo callInfo = new CallInfo(method, callID++, args);
        if (handler != null) {
            handlerMap.put(callInfo.callbackId, handler);
        }
        if (callInfoList != null) {
            callInfoList.add(callInfo);
        } else {
            dispatchJavascriptCall(callInfo);
        }
    }

    /**
     * No handler is stored, so any reply from the page is dropped.
     */
    public void callHandler(String method, Object[] args) {

        callHandler(method, args, null);
    }

    /**
     * Sends the call with no arguments, which the page receives as data "[]".
     */
    public <T> void callHandler(String method, OnReturnValue<T> handler) {

        this.callHandler(method, null, handler);
    }

    /**
     * Asks the page whether it defines handlerName; the Boolean answer arrives through handler.
     */
    public void hasJavascriptMethod(String handlerName, OnReturnValue<Boolean> handler) {

        callHandler("_hasJavascriptMethod", new Object[]{handlerName}, handler);
    }

    /**
     * @param interfaceName used by the js-side to call java.       interfaceName.methodName();
     */
    public void addJavascriptObject(Object object, String interfaceName) {
        // A null name maps to the default namespace, whose methods are called without a prefix;
        // registering a name again replaces the earlier object, and a null object is ignored.
        if (null == interfaceName) {
            interfaceName = "";
        }
        if (object != null) {
            javaScriptNamespaceInterfaces.put(interfaceName, object);
        }
    }

    /**
     * remove the javascriptInterface with the interfaceName
     */
    public void removeJavascriptObject(String interfaceName) {
        if (null == interfaceName) {
            interfaceName = "";
        }
        javaScriptNamespaceInterfaces.remove(interfaceName);
    }

    /**
     * true lets dialogs be confirmed at once and false makes them wait, the inverse of the field.
     */
    public void disableJavascriptDialogBlock(boolean disable) {
        alertBoxBlock = !disable;
    }

    /**
     * Set webChromeClient
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Only stores the client for delegation; the internal client stays registered with the SDK
        // view, so passing null restores the default behaviour.
        webChromeClient = client;
    }

    /**
     * Clear cache
     */
    @Override
    public void clearCache(boolean includeDiskFiles) {
        // Besides the SDK cache this removes every cookie, the two named WebView databases, the
        // webviewCache directory under the app cache dir and the directory set in init.
        super.clearCache(includeDiskFiles);
        CookieManager.getInstance().removeAllCookie();
        Context context = getContext();
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        File appCacheDir = new File(APP_CACHE_DIRNAME);
        File webviewCacheDir = new File(context.getCacheDir().getAbsolutePath() + "/webviewCache");
        //删除webview 自带的缓存
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        //删除webview 的缓存
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }


    /**
     * 递归删除 文件/文件夹
     */
    public void deleteFile(File file) {
        // Depth first: a directory's children are deleted before the directory itself.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            LOG.e("Webview", "delete file no exists " + file.getAbsolutePath());
        }
    }

    /**
     * Runs inline when already on the main looper, keeping order with the caller's own work;
     * otherwise posts to the main queue and returns at once.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Reply handlers keyed by callback id; filled by callHandler and emptied by returnValue when
     * the page marks a reply complete.
     */
    Map<Integer,OnReturnValue> handlerMap = new HashMap<>();

    /**
     * Returning false from onClose keeps the activity open when the page asks to close it.
     */
    public interface JavascriptCloseWindowListener {
        boolean onClose();
    }
}
