package cn.zendatec.a.screenshot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.zendatec.a.R;
import cn.zendatec.a.ScreenShotActivity;
import cn.zendatec.a.utils.FileUtils;
import cn.zendatec.a.widget.fragment.VideoWorkProgressFragment;

import com.brileza.android.constants.Permissions;
import com.brileza.android.cryption.Base64Encoder;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.util.Path;
import com.brileza.android.util.PermissionHelper;
import com.brileza.android.util.ShareReferenceUtil;
import com.brileza.android.util.WeChatShareUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.bither.util.NativeUtil;

import org.apache.cordova.LOG;

public class WebViewActivity extends ScreenShotActivity implements MaInterface {
    private static final String TAG = "Test WebViewActivity";
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a photo
     * capture from a video capture.
     */
    private static final int PHOTO_REQUEST = 100;
    private static final int VIDEO_REQUEST = 120;

    private WebView webView;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    /**
     * Single-Uri upload callback from the openFileChooser overloads, used when
     * mUploadCallbackAboveL is null; each is set to null once a value has been delivered, so a
     * callback is answered at most once.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private RelativeLayout emptyView;
    private RelativeLayout rlHead;
    private TextView txtTitle;
    private LinearLayout llBack;
    private LinearLayout flRoot;
    /**
     * Target Uri for the camera output, set in takePhoto and read back in onActivityResult when
     * the camera returns no data Uri.
     */
    private Uri imageUri;
    private WebViewActivity activity;
    private PermissionHelper permissionHelper;
    private MaInterface maInterface;
    private String cardType = "";
    private String callBackURL = "";
    private VideoWorkProgressFragment mWorkLoadingProgress;
    /**
     * True when the last URL seen by overrideUrlLoading contained "video"; nextPage then records a
     * video instead of taking a photo.
     */
    private boolean videoFlag = false;
    /**
     * Becomes true the first time progress reaches 100 and is never reset, so only the first page
     * load shows the progress dialog.
     */
    private boolean isLoadingURL = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.acticvity_webview);
        // Both stay empty when the Intent or its extras are missing; an empty url shows emptyView,
        // and an empty title hides the header bar.
        String url = "", title = "";
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("WebURL")) {
                url = intent.getStringExtra("WebURL");
            }
            if (intent.hasExtra("WebTitle")) {
                title = intent.getStringExtra("WebTitle");
            }
        }

        flRoot = (LinearLayout) this.findViewById(R.id.fl_root);
        webView = (WebView) findViewById(R.id.webview);
        emptyView = (RelativeLayout) findViewById(R.id.weburl_empty);
        rlHead = (RelativeLayout) findViewById(R.id.rl_web_head);
        txtTitle = (TextView) findViewById(R.id.txt_head);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        if (TextUtils.isEmpty(title)) {
            rlHead.setVisibility(View.GONE);
        } else {
            rlHead.setVisibility(View.VISIBLE);
            txtTitle.setText(title);
        }

        llBack.setOnClickListener(v -> {
            finish();
        });

        initWebViewClient();
        initWebChromeClient();
        activity = this;
        if (!TextUtils.isEmpty(url)) {
            webView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // A url naming an existing file is treated as a local image to submit: it is
            // compressed in place, Base64-encoded into the path parameter, and the stored UUID is
            // appended.
            if (FileUtils.isFileExist(url)) {
                StringBuffer sb = new StringBuffer();
                // The first argument is always the literal "PRD", so of these branches only the
                // one comparing to "PRD" appends its address.
                if (TextUtils.equals("PRD", "INT")) {
                    sb.append("https://deva.portal.example/ax_client/index.html#/zl/account/suggestion");
                } else if (TextUtils.equals("PRD", "UAT")) {
                    sb.append("https://uata.portal.example/ax_client/index.html#/zl/account/suggestion");
                } else if (TextUtils.equals("PRD", "STG")) {
                    sb.append("https://stga.portal.example/ax_client/index.html#/zl/account/suggestion");
                } else if (TextUtils.equals("PRD", "SIT")) {
                    sb.append("https://sita.portal.example/ax_client/index.html#/zl/account/suggestion");
                } else if (TextUtils.equals("PRD", "PRD")) {
                    sb.append("https://a.portal.example/ax_client/index.html#/zl/account/suggestion");
                } else if (TextUtils.equals("PRD", "CIR")) {
                    sb.append("https://circa.portal.example/ax_client/index.html#/zl/account/suggestion");
                }
                sb.append("?").append("path=");
                // The same path is given as source and destination, so the file is overwritten
                // with the compressed image; if compression returns false, path= stays empty and
                // only the uuid follows.
                if (NativeUtil.compressBitmap(url, url)) {
                    String imageBase64 = "";
                    byte[] imgBuffer = getImgDataBuffFromFileName(url);
                    if (imgBuffer != null) {
                        imageBase64 = Base64Encoder.encode(imgBuffer, "UTF-8");
                    }
                    LOG.d(TAG, "imgBuffer : " + imageBase64);
                    sb.append(imageBase64 != null ? imageBase64 : "");
                }
                // Objects.toString turns a missing stored UUID into "", so the result ends like
                // "...suggestion?path=<base64>&uuid=" rather than "uuid=null".
                sb.append("&uuid=").append(Objects.toString(ShareReferenceUtil.get(this, "UUID"), ""));
                loadURL(sb.toString());
            } else {
                loadURL(url);
            }
        } else {
            webView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化进度对话框
     */
    private void initWorkLoadingProgress(String msg, int type) {
        // Creates and shows the dialog only once; later calls while it exists leave the existing
        // instance alone, and msg and type are ignored.
        if (mWorkLoadingProgress == null) {
            mWorkLoadingProgress = VideoWorkProgressFragment.newInstance(msg, type);
            mWorkLoadingProgress.setCanCancel(false);
            mWorkLoadingProgress.setProgress(0);
            mWorkLoadingProgress.show(getFragmentManager(), "progress_dialog");
        }
    }

    /**
     * Called for every progress report until the first load completes; at 100 or above it sets
     * isLoadingURL and dismisses the dialog, so later loads skip it.
     */
    private void showProgressDialog(int progress) {
        initWorkLoadingProgress("正在加载中请耐心等待...", R.style.LoadingProgressDialogStyle);
        mWorkLoadingProgress.setProgress(progress);
        if (progress >= 100) {
            isLoadingURL = true;
            dismissProgressDialog();
        }
    }

    /**
     * Nulling the field lets initWorkLoadingProgress create a new dialog next time and makes a
     * second dismiss call do nothing.
     */
    private void dismissProgressDialog() {
        if (mWorkLoadingProgress != null) {
            mWorkLoadingProgress.dismiss();
            mWorkLoadingProgress = null;
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks; any failure, such as a missing file,
     * is printed and yields null, which onCreate treats as "no image data". Both streams are
     * closed by try-with-resources.
     */
    private byte[] getImgDataBuffFromFileName(String fileName) {
        try (FileInputStream fis = new FileInputStream(fileName);
             ByteArrayOutputStream baos = new ByteArrayOutputStream();) {

            byte[] buffer = new byte[1024];
            int len = 0;
            while (-1 != (len = fis.read(buffer))) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initWebViewClient() {
        webViewClient = new WebViewClient() {
            // Address of the most recently started page; it is only recorded and not read
            // elsewhere in this client.
            private String startURL = "";

            @Override
            public void onPageFinished(WebView view, String url) {
                LOG.d(TAG, "onPageFinished:" + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                startURL = url;
                LOG.d(TAG, "onPageStarted:" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                LOG.d(TAG, "shouldOverrideUrlLoading 拦截url:" + url);
                if (overrideUrlLoading(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LOG.d(TAG, "shouldOverrideUrlLoading 拦截url:" + url);
                if (overrideUrlLoading(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        };
    }

    private boolean overrideUrlLoading(String url) {
        try {
            boolean ret = false;
            Uri uri = Uri.parse(url);
            LOG.d(TAG, "解析后拦截url:" + URLDecoder.decode(url, "utf-8"));
            if (!TextUtils.isEmpty(url)) {
                // Set for every non-empty URL, including ordinary page links, so any navigation
                // whose text contains "video" switches the next file request to video capture.
                videoFlag = url.contains("video");
            }
            if (uri.getScheme().equals("js")) {
                if (uri.getAuthority().equals("androidWXShare")) {  //微信分享
                    LOG.d(TAG, "js调用了Android的方法");
                    ret = true;
                    Map<String, String> map = new HashMap<>();
                    // Each query value is URL-decoded again, so a page that encodes its arguments
                    // gets the original text here.
                    for (String name : uri.getQueryParameterNames()) {
                        String value = URLDecoder.decode(uri.getQueryParameter(name), "utf-8");
                        map.put(name, value);
                        LOG.d(TAG, "name : " + name + " , value : " + value);
                    }
                    if (map.isEmpty()) {
                        Toast.makeText(this, "微信分享入参为空", Toast.LENGTH_LONG).show();
                        return true;
                    }
                    // If isWeChatInstalled() reports false, the store page for that app is opened
                    // instead and the share is dropped; ret is already true, so the URL is still
                    // consumed.
                    if (!WeChatShareUtil.getWxShareInstance().isWeChatInstalled()) {
                        Uri uriMarket = Uri.parse("market://details?id=com.tencent.mm");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uriMarket);
                        startActivity(intent);
                        return ret;
                    }

                    String shareType = map.containsKey("shareType") ? map.get("shareType") : "";
                    String shareTarget = map.containsKey("shareTarget") ? map.get("shareTarget") : "";
                    String shareURL = "";
                    if (map.containsKey("shareUrl")) {
                        shareURL = map.get("shareUrl");
                        if (!TextUtils.isEmpty(shareURL)) {
                            shareURL = shareURL.replace("@", "#");
                        }
                        LOG.d(TAG, "shareURL:" + shareURL);
                    }
                    String shareTitle = map.containsKey("shareTitle") ? map.get("shareTitle") : "";
                    String shareDesc = map.containsKey("shareDesc") ? map.get("shareDesc") : "";
                    String thumbnail = map.containsKey("shareThumb") ? map.get("shareThumb") : "";
                    // Missing type and target fall back to "4" and "0"; "4" matches none of the
                    // checks below, so it shares as a web page.
                    if (TextUtils.isEmpty(shareType)) {
                        shareType = "4";
                    }
                    if (TextUtils.isEmpty(shareTarget)) {
                        shareTarget = "0";
                    }

                    // shareType selects the form: "0" text (description only), "1" image
                    // (thumbnail only), "2" music, "3" video; any other value shares a web page
                    // with URL, thumbnail, title and description.
                    if (TextUtils.equals(shareType, "0")) {
                        WeChatShareUtil.getWxShareInstance().wxShareText(shareTarget, shareDesc);
                    } else if (TextUtils.equals(shareType, "1")) {
                        WeChatShareUtil.getWxShareInstance().wxShareImage(shareTarget, thumbnail);
                    } else if (TextUtils.equals(shareType, "2")) {
                        WeChatShareUtil.getWxShareInstance().wxShareMusic(shareTarget, shareURL, thumbnail, shareTitle, shareDesc);
                    } else if (TextUtils.equals(shareType, "3")) {
                        WeChatShareUtil.getWxShareInstance().wxShareVideo(shareTarget, shareURL, thumbnail, shareTitle, shareDesc);
                    } else {
                        WeChatShareUtil.getWxShareInstance().wxShareWeb(shareTarget, shareURL, thumbnail, shareTitle, shareDesc);
                    }
                } else if (uri.getAuthority().equals("goBack")) {    //返回上一页
                    LOG.d(TAG, "协议:goBack");
                    ret = true;
                    // The WebView is torn down before finish(), so onDestroy later finds webView
                    // null and its destroyWebView call does nothing.
                    destroyWebView();
                    finish();
                } else if (uri.getAuthority().equals("androidMakeCall")) {    //拔打电话
                    LOG.d(TAG, "协议:makeCall");
                    ret = true;
                    Map<String, String> map = new HashMap<>();
                    for (String name : uri.getQueryParameterNames()) {
                        String value = URLDecoder.decode(uri.getQueryParameter(name), "utf-8");
                        map.put(name, value);
                        LOG.d(TAG, "name : " + name + " , value : " + value);
                    }
                    String phoneNum = map.containsKey("phoneNum") ? map.get("phoneNum") : "";
                    // Only a non-empty string of digits is accepted: "12345" opens the dialer,
                    // while "+12345" or "123-45" shows the error toast.
                    if (TextUtils.isEmpty(phoneNum) || !TextUtils.isDigitsOnly(phoneNum)) {
                        Toast.makeText(this, "参数输入有误", Toast.LENGTH_LONG).show();
                        return true;
                    }
                    // ACTION_DIAL only fills in the number on the dialer screen; the user still
                    // has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneNum));
                    startActivity(intent);
                }
                return true;
            }
            // String.valueOf turns a null current URL into "null", whose scheme is null and never
            // matches, so in that case the link also goes to the external viewer.
            Uri page = Uri.parse(String.valueOf(webView.getUrl()));
            if (!TextUtils.equals(page.getScheme(), uri.getScheme()) || !TextUtils.equals(page.getAuthority(), uri.getAuthority())) {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));  // 其他来源的页面交给浏览器打开，不让其使用 js:// 协议
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.e(TAG, e.getMessage());
        }
        return false;
    }

    private void initWebChromeClient() {
        webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LOG.d(TAG, "load progresss " + newProgress);
                if (!isLoadingURL) {
                    showProgressDialog(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            // These openFileChooser overloads are not overrides; they only store the single-Uri
            // callback and start the permission and capture flow, the same as onShowFileChooser
            // does for the Uri[] callback.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                LOG.d(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg)");
                mUploadMessage = uploadMsg;
                requestCameraPermission();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                LOG.d(TAG, "openFileChoose( ValueCallback uploadMsg, String acceptType )");
                mUploadMessage = uploadMsg;
                requestCameraPermission();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                LOG.d(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
                mUploadMessage = uploadMsg;
                requestCameraPermission();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                LOG.d(TAG, "onShowFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
                mUploadCallbackAboveL = valueCallback;
                requestCameraPermission();
                return true;
            }
        };
    }

    /**
     * Runs once the camera permission step is done; videoFlag, set by the last intercepted URL,
     * picks video recording over a photo.
     */
    private void nextPage() {
        LOG.d(TAG, "nextPage");
        if (videoFlag) {
            recordVideo();
        } else {
            takePhoto();
        }
    }

    private void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 asks for high quality, and the duration limit is 10 seconds.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        this.startActivityForResult(intent, VIDEO_REQUEST);
        LOG.d(TAG, "recordVideo");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == PHOTO_REQUEST) {
            // A result with no stored callback is ignored. result is null on failure or cancel,
            // otherwise the returned data Uri, or imageUri when the camera returns none, as it may
            // when EXTRA_OUTPUT was given.
            if (mUploadMessage == null && mUploadCallbackAboveL == null) return;
            Uri result = resultCode != Activity.RESULT_OK ? null
                    : (intent == null || intent.getData() == null) ? imageUri : intent.getData();
            if (mUploadCallbackAboveL != null) {
                // The Uri[] callback takes precedence and builds its own array from the intent, so
                // result is used only by the single-Uri callback.
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else if (requestCode == VIDEO_REQUEST) {
            // For video there is no preset output Uri, so result comes only from the returned
            // intent; a cancel sends an empty array or Uri.EMPTY to whichever callback is stored.
            if (mUploadMessage == null && mUploadCallbackAboveL == null) return;
            Uri result = (intent != null && resultCode == Activity.RESULT_OK) ? intent.getData() : null;
            if (mUploadCallbackAboveL != null) {
                if (resultCode == Activity.RESULT_OK) {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
                    mUploadCallbackAboveL = null;
                } else {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                    mUploadCallbackAboveL = null;
                }
            } else if (mUploadMessage != null) {
                if (resultCode == Activity.RESULT_OK) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                } else {
                    mUploadMessage.onReceiveValue(Uri.EMPTY);
                    mUploadMessage = null;
                }
            }
        }
    }

    /**
     * Builds the Uri[] answer for a photo request: imageUri when the intent carries no data,
     * otherwise the ClipData items or the data string. A cancelled capture delivers null.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != PHOTO_REQUEST || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null || (intent.getDataString() == null && intent.getClipData() == null)) {
                results = new Uri[]{imageUri};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // Runs after the ClipData loop, so when both are present the single data Uri
                // replaces the list.
                if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    private void takePhoto() {
        String cachePath = Path.getCachePath();
        // The name has one-second resolution; a second capture with the same name deletes the
        // earlier file first.
        String fileName = "ax_camera_" + DateFormat.format("yyyyMMdd_hhmmss",
                Calendar.getInstance(Locale.CHINA)) + ".jpg";
        File outputImage = new File(cachePath + fileName);
        imageUri = Uri.fromFile(outputImage);
        if (!outputImage.exists()) {
            outputImage.getParentFile().mkdirs();
        } else {
            if (outputImage.exists()) {
                outputImage.delete();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果在Android7.0以上,使用FileProvider获取Uri
            imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", outputImage);
        }
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Grants the camera app read access to the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // Tells the camera where to write the picture; the data Uri in the result may then be
        // empty, hence the imageUri fallback.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, PHOTO_REQUEST);
        LOG.d(TAG, "takePhoto");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadURL(String url) {
        LOG.d(TAG, "url is " + url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowFileAccess(true);
        // File access is on, but pages loaded from file URLs cannot reach other files or other
        // origins through script.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDisplayZoomControls(false);
        webSettings.setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, http resources inside an https page are blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.clearCache(true);
        webView.clearHistory();
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.requestFocus();
        webView.loadUrl(url);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null && maInterface != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, maInterface, this);
        }
    }

    public void setPermissionHelper(PermissionHelper permissionHelper, MaInterface maInterface) {
        this.permissionHelper = permissionHelper;
        this.maInterface = maInterface;
    }

    public void setMaInterface(MaInterface maInterface) {
        this.maInterface = maInterface;
    }

    /**
     * On Android 6.0 and later, runtime camera permission is requested through a new
     * PermissionHelper with request code 201, using a separate permission set from API 33;
     * onAfterApplyAllPermission then continues with nextPage. Earlier versions grant at install,
     * so nextPage runs straight away.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper helper = new PermissionHelper();
            activity.setPermissionHelper(helper, this);
            String[] permission = Build.VERSION.SDK_INT >= 33 ? Permissions.PERMISSIONS_CAMERA_API33 : Permissions.PERMISSIONS_CAMERA;
            helper.requestPermission(activity, this, permission, 201);
        } else {
            activity.setMaInterface(this);
            nextPage();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LOG.d(TAG, "是否有上一个页面:" + webView.canGoBack());
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) { //表示按返回键 时的操作
            webView.goBack(); //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LOG.d(TAG, "onStop");
    }

    /**
     * Stops loading and pauses before detaching the view from flRoot and destroying it; nulling
     * the field makes repeat calls, such as goBack followed by onDestroy, do nothing.
     */
    private void destroyWebView() {
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
            webView.clearCache(true);
            webView.clearHistory();
            webView.removeAllViews();
            flRoot.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onDestroy() {
        destroyWebView();
        super.onDestroy();
        LOG.d(TAG, "onDestroy");
    }

    @Override
    public void onAfterApplyAllPermission(int requestCode) {
        nextPage();
    }
}
