/*
 * Hosts a web page in a full-screen web view and answers native requests from it: camera photos,
 * album picks, card OCR, face checks, cloud uploads, handwritten signature and comment capture,
 * live-room checks and hand-off to another app. The request methods store the caller's
 * CompletionHandler in the shared handler field along with any parameters. Those needing runtime
 * permissions ask for them under a 2xx request code, and onAfterApplyAllPermission maps that code
 * to the matching start method; below Android 6.0 the start method runs at once. Activities
 * started for a result report back through onActivityResult, which routes by request code to a
 * parser that packs paths, Base64 images or error text into handler. Because handler is a single
 * field, a new request replaces the callback of one still pending.
 */
package cn.zendatec.a.webviewloadplugin;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.CommentObj;
import cn.org.bjca.anysign.android.api.core.OriginalContent;
import cn.org.bjca.anysign.android.api.core.SignRule;
import cn.org.bjca.anysign.android.api.core.SignatureAPI;
import cn.org.bjca.anysign.android.api.core.SignatureObj;
import cn.org.bjca.anysign.android.api.core.Signer;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.TimeTag;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.zendatec.a.FaceVerifyActivity;
import cn.zendatec.a.R;
import cn.zendatec.a.ThreadPool;
import cn.zendatec.a.camera.CameraPreviewActivity;
import cn.zendatec.a.faceverify.FaceDetectBean;
import cn.zendatec.a.feedback.GlideLoader;
import cn.zendatec.a.imagepicker.ImagePicker;
import cn.zendatec.a.utils.FileUtils;

import com.brileza.android.bean.HandSignParamBean;
import com.brileza.android.bean.VhallLiveParamBean;
import com.brileza.android.config.Configuration;
import com.brileza.android.constants.Permissions;
import com.brileza.android.listener.CosUploadInterface;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.util.BitmapUtil;
import com.brileza.android.util.CommonUtil;
import com.brileza.android.util.MarketUtils;
import com.brileza.android.util.Path;
import com.brileza.android.util.PermissionHelper;
import com.brileza.android.util.QCloudCOSUtils;
import com.brileza.android.util.RomUtil;
import com.kernal.passportreader.sdk.CardsCameraActivity;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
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
 * Implements MaInterface so the activity can register itself with PermissionHelper as the
 * interface passed back through onRequestPermissionsResult. Extends FaceVerifyActivity, whose
 * startFaceDetect and mFaceDetectBean are used by the face-check request.
 */
public class DsWebViewActivity extends FaceVerifyActivity implements MaInterface {

    private static final String TAG = "Test DSWebViewActivity";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. The album picker uses
     * the literal 1050. The permission codes 202 to 215 are a separate set and are matched only in
     * onAfterApplyAllPermission.
     */
    private static final int PHOTO_REQUEST = 100;
    private static final int OCR_REQUEST = 110;
    private static final int VIDEO_REQUEST = 120;
    private static final int TAKE_PHOTO_REQUEST = 130;
    /**
     * Commitment text the signer copies by hand in the comment dialog that initCommentApi builds.
     */
    private static final String COMMENT_TEXT = "本人已阅读保险条款、产品说明书和投保提示书，了解本产品的特点和保单利益的不确定性";
    /**
     * Text searched for in the contract template so initCommentApi can place the copied comment
     * below it.
     */
    private static final String COMMENT_KEYWORD = "在下方横线处亲笔抄写";
    /**
     * Channel number given to SignatureAPI.setChannel. A non-zero return there stops both
     * initCommentApi and initSignApi before any object is registered.
     */
    private static final String CHANNEL_NO = "30010320";

    private TencentWebView webView;
    private RelativeLayout emptyView;
    private LinearLayout llBack;

    private RelativeLayout rlHead;
    private TextView txtTitle;
    private ImageView imgBack;
    private PermissionHelper permissionHelper;
    private MaInterface maInterface;

    private View llEmptyHolder;

    /**
     * Pending file-chooser callbacks, one for a single Uri and one for an array. The photo and
     * video parsers answer whichever is set and then null it, so each callback receives exactly
     * one value and a later chooser can install a new one.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private boolean videoFlag = false;

    /**
     * Target Uri that takePhoto hands to the camera as EXTRA_OUTPUT. It is returned to the chooser
     * when the camera result carries no data Uri of its own.
     */
    private Uri imageUri;
    private ArrayList<String> mImagePaths;
    private int cardType = 0;
    /**
     * Self reference assigned in onCreate. The request and start methods call through it, so they
     * only work after onCreate has run.
     */
    private DsWebViewActivity activity;

    //sign and comment sdk
    private SignatureAPI mSignatureAPI;
    /**
     * State for one upload batch. result collects the finished objects and size is how many
     * uploadCOS expects; cosHandler completes the request when the two match.
     */
    private JSONArray result;
    private int size;

    private HandSignParamBean signParamBean;

    /**
     * Directory that saveBitmap and createFile write into. isInRootPath rejects any file name that
     * would resolve outside it.
     */
    private String root_path = Configuration.INNER_PATH;
    /**
     * Return code of the last SignatureAPI call. Every check in this class treats 0 as success and
     * anything else as failure.
     */
    private int apiResult;
    /**
     * Path of the saved comment image, reported by dealSignResult as commentImagePath. It is set
     * to "" in the plain sign flow before dealSignResult runs.
     */
    private String mCommentPicPath = "";
    /**
     * Face image bytes loaded by checkInputParams. Both SDK setups attach them as PNG evidence, so
     * they must be filled before initCommentApi or initSignApi runs.
     */
    private byte[] evidenceData = null;
    private byte[] bTemplate = null;
    private VhallLiveParamBean vhallBean;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread. Upload results posted from storage callbacks are therefore appended to
     * result on one thread only. Example: with size 3, the third message brings result.length() to
     * 3 and handler receives the whole array. Messages arriving after that do not trigger another
     * completion.
     */
    private Handler cosHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject curObj = (JSONObject) msg.obj;
            result.put(curObj);
            if (result.length() == size) {
                //全部上传完毕，返回结果
                LOG.d(TAG, "upload callback success , result = " + result.toString());
                if (handler != null) {
                    handler.complete(result);
                }
            }
        }
    };

    /**
     * Page settings read from the launching Intent by parseIntent; each keeps its default when the
     * extra is absent. hasBottom "1" keeps the bottom tab holder visible.
     */
    String url = "";
    String webTitle = "";
    String fontColor = "";
    String backgroundColor = "";
    String hasBottom = "0";

    String nativeBridge = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseIntent must run before initView, because initView reads webTitle, fontColor,
        // backgroundColor and hasBottom to style the header.
        parseIntent();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_ds_webview);
        initView();

        // Pages outside the fixed portal prefix get file access turned off. Pages inside it keep
        // the default file access and get the view's long-click handling instead.
        if (!url.startsWith("https://portal.example")) {
            webView.getSettings().setAllowFileAccess(false);
        } else {
            webView.setLongClickEvent();
        }
        activity = this;
        if (TextUtils.equals("PRD", "SIT")) {
            TencentWebView.setWebContentsDebuggingEnabled(true);
        }

        // Lays the page out at the viewport width and zooms out so a wide page fits the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // An empty URL shows the empty-state view instead of loading anything.
        if (!TextUtils.isEmpty(url)) {
            webView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            webView.loadUrl(url);
        } else {
            webView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        webView = findViewById(R.id.webview);
        emptyView = findViewById(R.id.weburl_empty);

        rlHead = findViewById(R.id.rl_web_head);
        txtTitle = findViewById(R.id.txt_head);

        llBack = findViewById(R.id.ll_back);
        imgBack = findViewById(R.id.img_back);

        llEmptyHolder = findViewById(R.id.ll_bottom_tab);

        // With no title the whole header bar is hidden. A font color switches the back arrow to
        // the black drawable and tints the title, and a background color fills the bar. Both
        // values go through convertToColorString first.
        if (TextUtils.isEmpty(webTitle)) {
            rlHead.setVisibility(View.GONE);
        } else {
            rlHead.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(fontColor)) {
                imgBack.setImageResource(R.drawable.ic_back_black);
                txtTitle.setTextColor(Color.parseColor(convertToColorString(fontColor)));
            }
            if (!TextUtils.isEmpty(backgroundColor)) {
                rlHead.setBackgroundColor(Color.parseColor(convertToColorString(backgroundColor)));
            }
            txtTitle.setText(webTitle);
        }

        llBack.setOnClickListener(view -> finish());
        // Any value other than "1", including null, hides the bottom holder, because
        // TextUtils.equals treats null as unequal.
        if (!TextUtils.equals(hasBottom, "1")) {
            llEmptyHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a hex value such as "0xFF8800" into "#ff8800" for Color.parseColor. Shorter values are
     * right-padded with zeros, so "0xFFF" becomes "#fff000". Eight digits pass through as
     * "#aarrggbb". A seven-digit value yields a string that Color.parseColor rejects with
     * IllegalArgumentException.
     */
    private String convertToColorString(String temp) {
        temp = temp.replace("0x", "");
        temp = temp.replace("0X", "");
        temp = temp.toLowerCase();

        int len = temp.length();
        if (len < 6) {
            for (int i = 0; i < 6 - len; i++) {
                temp = temp + "0";
            }
        }

        return "#" + temp;
    }

    /**
     * Copies each extra only when it is present, so an absent extra leaves the field default in
     * place.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("WebURL")) {
                url = intent.getStringExtra("WebURL");
            }
            if (intent.hasExtra("WebTitle")) {
                webTitle = intent.getStringExtra("WebTitle");
            }
            if (intent.hasExtra("fontColor")) {
                fontColor = intent.getStringExtra("fontColor");
            }
            if (intent.hasExtra("backgroundColor")) {
                backgroundColor = intent.getStringExtra("backgroundColor");
            }
            if (intent.hasExtra("hasBottom")) {
                hasBottom = intent.getStringExtra("hasBottom");
            }
            if (intent.hasExtra("nativeBridge")) {
                nativeBridge = intent.getStringExtra("nativeBridge");
            }
        }
        LOG.d(TAG, "WebURL is " + url
                + " , WebTitle is " + webTitle
                + " , fontColor is " + fontColor
                + " , backgroundColor is " + backgroundColor
                + " , hasBottom is " + hasBottom
        );
    }

    /**
     * 请求摄像头权限 212
     */
    public void requestCameraPermission() {
        // From Android 6.0 the camera permission set is requested under code 212, and
        // onAfterApplyAllPermission then calls nextPage. Earlier versions grant permissions at
        // install time, so nextPage runs at once. API 33 and above use a separate permission set
        // in every request method here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            // activity is this object, so the call stores the new helper and makes this activity
            // the MaInterface that onRequestPermissionsResult passes back to the helper.
            activity.setPermissionHelper(permissionHelper, this);

            String[] permissions = Permissions.PERMISSIONS_CAMERA;
            if (Build.VERSION.SDK_INT >= 33) {
                permissions = Permissions.PERMISSIONS_CAMERA_API33;
            }
            permissionHelper.requestPermission(activity, this, permissions, 212);
        } else {   // Request permission on 5.1 or lower is not neccessary!
            activity.setMaInterface(this);
            this.nextPage();
        }
    }

    public void requestCameraWatchRecord(VhallLiveParamBean paramBean, CompletionHandler<Object> handler) {
        this.handler = handler;
        this.vhallBean = paramBean;
        // Codes 213, 214 and 215 all request the record permission set and then reach requestLogin
        // with type 1, 2 or 3. The bean stored in vhallBean is what requestLogin checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            activity.setPermissionHelper(permissionHelper, this);

            String[] permissions = Permissions.PERMISSIONS_RECORD;
            if (Build.VERSION.SDK_INT >= 33) {
                permissions = Permissions.PERMISSIONS_RECORD_API33;
            }
            permissionHelper.requestPermission(activity, this, permissions, 215);
        } else {   // Request permission on 5.1 or lower is not neccessary!
            activity.setMaInterface(this);
            requestLogin(3);
        }
    }

    public void requestLocationPermission(CompletionHandler<Object> handler) {
        this.handler = handler;
        // Location permissions use code 211, and the grant leads to requestLocation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            activity.setPermissionHelper(permissionHelper, this);

            String[] permissions = Permissions.PERMISSIONS_LOCATION;
            if (Build.VERSION.SDK_INT >= 33) {
                permissions = Permissions.PERMISSIONS_LOCATION_API33;
            }
            permissionHelper.requestPermission(activity, this, permissions, 211);
        } else {   // Request permission on 5.1 or lower is not neccessary!
            activity.setMaInterface(this);
            requestLocation();
        }
    }

    // TODO: 请求位置信息
    private void requestLocation() {
        // Completes the pending request with the plain string "success".
        handler.complete("success");
    }

    public void requestCameraWatchLive(VhallLiveParamBean paramBean, CompletionHandler<Object> handler) {
        this.handler = handler;
        this.vhallBean = paramBean;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            activity.setPermissionHelper(permissionHelper, this);

            String[] permissions = Permissions.PERMISSIONS_RECORD;
            if (Build.VERSION.SDK_INT >= 33) {
                permissions = Permissions.PERMISSIONS_RECORD_API33;
            }
            permissionHelper.requestPermission(activity, this, permissions, 214);
        } else {   // Request permission on 5.1 or lower is not neccessary!
            activity.setMaInterface(this);
            requestLogin(2);
        }
    }

    public void requestCameraStartLive(VhallLiveParamBean paramBean, CompletionHandler<Object> handler) {
        this.handler = handler;
        this.vhallBean = paramBean;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            activity.setPermissionHelper(permissionHelper, this);

            String[] permissions = Permissions.PERMISSIONS_RECORD;
            if (Build.VERSION.SDK_INT >= 33) {
                permissions = Permissions.PERMISSIONS_RECORD_API33;
            }
            permissionHelper.requestPermission(activity, this, permissions, 213);
        } else {   // Request permission on 5.1 or lower is not neccessary!
            activity.setMaInterface(this);
            requestLogin(1);
        }
    }

    /**
     * Reports a live-room problem as {"status": status, "errorMessage": message}. Nothing is sent
     * when handler is null.
     */
    private void dealVhallLiveErrorMsg(int status, String message) {
        JSONObject object = new JSONObject();
        try {
            object.put("status", status);
            object.put("errorMessage", message);
            if (handler != null) {
                LOG.d(TAG, "handler is not null");
                handler.complete(object);
            }
        } catch (JSONException e) {
            LOG.e(TAG, e.getMessage());
        }

    }

    /**
     * Checks vhallBean in a fixed order: the bean itself, then the room id, then user id and
     * password together. Each failure reports status 2. Type 3 changes only the room message to
     * the replay wording.
     */
    private void requestLogin(int type) {
        LOG.d(TAG, "requestLogin");
        if (vhallBean == null) {
            dealVhallLiveErrorMsg(2, "前端传参异常");
            return;
        }
        if (TextUtils.isEmpty(vhallBean.getRoom_id())) {
            if (type == 3) {
                dealVhallLiveErrorMsg(2, "回看房间号码不能为空");
            } else {
                dealVhallLiveErrorMsg(2, "直播房间号码不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(vhallBean.getProa_user_id()) || TextUtils.isEmpty(vhallBean.getProa_user_password())) {
            dealVhallLiveErrorMsg(2, "用户名或密码不能为空");
        }
    }

    /**
     * Joins each key directly to its value, in ascending key order and with no separators: {"b":
     * 2, "a": 1} gives "a1b2". Collections.sort uses String natural order, which for ASCII keys is
     * character-code order. A null value is appended as "null".
     */
    private String mapSortedByKey(Map<String, Object> params) {//根据Key的Ascii码的升序排序
        StringBuilder mapSorted = new StringBuilder();
        ArrayList<String> mapKeys = new ArrayList<>(params.keySet());
        Collections.sort(mapKeys);
        for (int i = 0; i < mapKeys.size(); i++) {
            String key = mapKeys.get(i);
            Object value = params.get(key);
            mapSorted.append(key).append(value);
        }
        return mapSorted.toString();
    }

    //签名   secret key 是保密的
    private String generateSign(Map<String, Object> params, String secret) {
        //根据Key的Ascii码的升序排序
        StringBuilder stringBuilder = new StringBuilder();
        // Puts the secret on both sides of the sorted string before hashing. For example, secret
        // "s" with {"a": 1} hashes the input "sa1s" through CommonUtil.md5Hex.
        String mapSorted = mapSortedByKey(params);
        stringBuilder.append(secret).append(mapSorted).append(secret);//MD5加密
        return CommonUtil.md5Hex(stringBuilder.toString());
    }

    /**
     * 请求手写签名 206
     */
    public void requestHandSign(HandSignParamBean paramBean, CompletionHandler<Object> handler) {
        // Both hand-sign requests ask for the login permission set, code 206 for a signature and
        // 207 for a comment, and then reach checkInputParams with type 0 or 1. signParamBean is
        // stored first because checkInputParams reads it right away.
        this.handler = handler;
        this.signParamBean = paramBean;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            activity.setPermissionHelper(permissionHelper, this);

            String[] permissions = Permissions.PERMISSIONS_LOGIN;
            if (Build.VERSION.SDK_INT >= 33) {
                permissions = Permissions.PERMISSIONS_LOGIN_API33;
            }
            permissionHelper.requestPermission(activity, this, permissions, 206);
        } else {   // Request permission on 5.1 or lower is not neccessary!
            activity.setMaInterface(this);
            checkInputParams(handler, 0);
        }
    }

    public void requestHandComment(HandSignParamBean paramBean, CompletionHandler<Object> handler) {
        this.handler = handler;
        this.signParamBean = paramBean;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            activity.setPermissionHelper(permissionHelper, this);

            String[] permissions = Permissions.PERMISSIONS_LOGIN;
            if (Build.VERSION.SDK_INT >= 33) {
                permissions = Permissions.PERMISSIONS_LOGIN_API33;
            }
            permissionHelper.requestPermission(activity, this, permissions, 207);
        } else {   // Request permission on 5.1 or lower is not neccessary!
            activity.setMaInterface(this);
            checkInputParams(handler, 1);
        }
    }

    /**
     * 请求调起相机拍照 202
     */
    public void requestCameraTakePhoto(CompletionHandler<Object> handler) {
        // Code 202 leads to startCameraPhoto once the camera permissions are granted.
        this.handler = handler;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            activity.setPermissionHelper(permissionHelper, this);

            String[] permissions = Permissions.PERMISSIONS_CAMERA;
            if (Build.VERSION.SDK_INT >= 33) {
                permissions = Permissions.PERMISSIONS_CAMERA_API33;
            }
            permissionHelper.requestPermission(activity, this, permissions, 202);
        } else {   // Request permission on 5.1 or lower is not neccessary!
            activity.setMaInterface(this);
            startCameraPhoto();
        }
    }

    /**
     * Maximum number of album picks, kept as a string. startSelectPhoto parses it with
     * Integer.valueOf, so a non-numeric value throws NumberFormatException there.
     * parseSelectAlbumRequestCode returns a single object only when the value is exactly "1".
     */
    private String selectLimit = "1";

    /**
     * 从相册中选择照片 203
     */
    public void requestSelectPhoto(String limit, CompletionHandler<Object> handler) {
        this.handler = handler;
        this.selectLimit = limit;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            activity.setPermissionHelper(permissionHelper, this);

            String[] permissions = Permissions.PERMISSIONS_CAMERA;
            if (Build.VERSION.SDK_INT >= 33) {
                permissions = Permissions.PERMISSIONS_CAMERA_API33;
            }
            permissionHelper.requestPermission(activity, this, permissions, 203);
        } else {   // Request permission on 5.1 or lower is not neccessary!
            activity.setMaInterface(this);
            startSelectPhoto();
        }
    }

    /**
     * 请求调起相机拍照进行ocr 210
     */
    public void requestCameraOCR(int param, CompletionHandler<Object> handler) {
        // cardType is read later by startCameraOCR to build the recognizer extras, and by
        // parseOcrRequestCode, which skips field parsing for 0x10.
        cardType = param;
        this.handler = handler;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            activity.setPermissionHelper(permissionHelper, this);

            String[] permissions = Permissions.PERMISSIONS_CAMERA;
            if (Build.VERSION.SDK_INT >= 33) {
                permissions = Permissions.PERMISSIONS_CAMERA_API33;
            }
            permissionHelper.requestPermission(activity, this, permissions, 210);
        } else {   // Request permission on 5.1 or lower is not neccessary!
            activity.setMaInterface(this);
            startCameraOCR();
        }
    }

    /**
     * 请求调起相机进行人脸识别 209
     */
    public void requestCameraFaceVerify(FaceDetectBean paramBean, CompletionHandler<Object> handler) {
        this.handler = handler;
        // The face bean is stored before the permission request so startFaceDetect can use it
        // after code 209 is granted.
        this.mFaceDetectBean = paramBean;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
            activity.setPermissionHelper(permissionHelper, this);

            String[] permissions = Permissions.PERMISSIONS_CAMERA;
            if (Build.VERSION.SDK_INT >= 33) {
                permissions = Permissions.PERMISSIONS_CAMERA_API33;
            }
            permissionHelper.requestPermission(activity, this, permissions, 209);
        } else {   // Request permission on 5.1 or lower is not neccessary!
            activity.setMaInterface(this);
            startFaceDetect();
        }
    }

    public void skipToZMN(String param, CompletionHandler<Object> handler) throws JSONException {
        this.handler = handler;
        // getString throws JSONException when userName or userPassword is missing, before anything
        // is launched. A missing publicClassID becomes an empty string through optString.
        JSONObject jsonObject = new JSONObject(param);
        String userName = jsonObject.getString("userName");
        String userPassword = jsonObject.getString("userPassword");
        String publicClassID = jsonObject.optString("publicClassID");

        boolean isInstalled = CommonUtil.checkAPKInstalled(activity, "cn.zendatec.zmn");
        if (isInstalled) {
            Intent intent = new Intent();
            // Each value is Uri.encode'd so characters such as & or = in a password cannot split
            // the query. setPackage limits the deep link to that one app.
            intent.setData(Uri.parse(String.format("zmn://umeng.com/login?userName=%s&userPassword=%s&publicClassID=%s",
                    Uri.encode(userName), Uri.encode(userPassword), Uri.encode(publicClassID))));
            intent.setPackage("cn.zendatec.zmn");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            // Without the app installed, a store details page is opened instead. The store package
            // follows the detected ROM, falls back to one store package when it is installed, and
            // otherwise passes an empty store package to MarketUtils.
            if (RomUtil.isEmui()) {
                MarketUtils.launchAppDetail(activity, "cn.zendatec.zmn", "com.huawei.appmarket");
            } else if (RomUtil.isMiui()) {
                MarketUtils.launchAppDetail(activity, "cn.zendatec.zmn", "com.xiaomi.market");
            } else if (RomUtil.isOppo()) {
                MarketUtils.launchAppDetail(activity, "cn.zendatec.zmn", "com.oppo.market");
            } else {
                boolean hasMiStore = CommonUtil.checkAPKInstalled(activity, "com.xiaomi.market");
                if (hasMiStore) {
                    MarketUtils.launchAppDetail(activity, "cn.zendatec.zmn", "com.xiaomi.market");
                } else {
                    MarketUtils.launchAppDetail(activity, "cn.zendatec.zmn", "");
                }
            }
        }
        // Completes with "success" in every branch once the launch has been attempted; it does not
        // wait for the other app to respond.
        if (handler != null) {
            handler.complete("success");
        }
    }

    /**
     * 上传图片到腾讯云
     */
    public void uploadCOS(String param, CompletionHandler<Object> handler) {
        this.handler = handler;
        try {
            // result and size are reset before any upload starts, so cosHandler counts only this
            // batch. Each element goes to upload2QCloud, and a parse error completes with the
            // exception message. An empty array starts no upload and posts nothing to cosHandler.
            JSONArray jsonArray = new JSONArray(param);
            result = new JSONArray();
            size = jsonArray.length();
            for (int i = 0; i < jsonArray.length(); i++) {
                upload2QCloud(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            LOG.e(TAG, e.getMessage());
            if (handler != null) {
                handler.complete(e.getMessage());
            }
        }
    }

    private void startSelectPhoto() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        // The selection returns through onActivityResult under code 1050 and is parsed by
        // parseSelectAlbumRequestCode. Passing null to setImagePaths means no earlier selection is
        // shown as picked.
        imagePicker.setTitle("选择照片")  //设置标题
                .showCamera(false)  //是否显示拍照按钮
                .showImage(true)   //是否显示照片
                .showVideo(false)   //是否显示视频
                .setMaxCount(Integer.valueOf(selectLimit))  //动态设置显示最大选择数目
                .setSingleType(true)   //设置选择单一类型
                .setImagePaths(null)  //保存上一次选择图片的状态  如果不需要可以忽略
                .setImageLoader(new GlideLoader())  //设置自定义图片加载器
                .start(activity, 1050); //1050 为Intent调用的requestCode
    }

    private void startCameraPhoto() {
        // Builds a file under the public DCIM/Camera folder named ax_camera_ plus a millisecond
        // timestamp, creating the folder when needed.
        String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + "Camera" + File.separator;
        File tempFile = new File(path);
        if (!tempFile.exists()) {//创建文件夹
            tempFile.mkdirs();
        }

        path = path + "ax_camera_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
        File file = new File(path);
        LOG.d(TAG, file.getAbsolutePath());
        try {
            // createNewFile returns false when the name already exists, which reports "文件创建失败！"
            // instead of overwriting the file. Otherwise the path goes to CameraPreviewActivity,
            // and its result comes back as TAKE_PHOTO_REQUEST.
            if (file.createNewFile()) {
                LOG.d(TAG, "file.createNewFile() 成功,fileName=" + path);
                Intent intent = new Intent(activity, CameraPreviewActivity.class);
                intent.putExtra("filePath", path);

                activity.startActivityForResult(intent, TAKE_PHOTO_REQUEST);
            } else if (handler != null) {
                handler.complete("文件创建失败！");
            }
        } catch (Exception e) {//捕获众多Java.lang.Exception的子异常，不区分具体是哪一种异常，比较方便简洁
            LOG.d(TAG, e.getMessage());
            if (handler != null) {
                handler.complete("出现IO异常，" + e.getMessage());
            }
        }
    }

    /**
     * Keeps cardType as nMainID and derives nFlag from it. For example, 2 gives nMainID 2 and
     * nFlag 1, and 3 gives nMainID 3 and nFlag 2. Any other value v gives nMainID v and nFlag 0.
     * nSubID is always 0.
     */
    private void startCameraOCR() {
        int mainId = 0;
        int nFlag = 0;
        try {
            int type = Integer.parseInt(String.valueOf(cardType));
            if (type == 2)
                mainId = 1;
            else if (type == 3)
                mainId = 2;
            else
                mainId = 0;

            nFlag = mainId;
            mainId = type;
        } catch (NumberFormatException e) {
            LOG.d(TAG, "Integer.parseInt转换错误", e);
        }

        Intent intent = new Intent(activity, CardsCameraActivity.class);
        intent.putExtra("nMainID", mainId);
        intent.putExtra("nSubID", 0);
        intent.putExtra("nFlag", nFlag);
        activity.startActivityForResult(intent, OCR_REQUEST);
    }

    /**
     * The superclass sees the result first. The helper only receives it after a request method has
     * registered both the helper and maInterface.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null && maInterface != null) permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, maInterface, this);
    }

    /**
     * Registers the helper and the interface that onRequestPermissionsResult passes to it. The
     * request methods call this before asking for permissions.
     */
    public void setPermissionHelper(PermissionHelper pHelper, MaInterface mi) {
        permissionHelper = pHelper;
        maInterface = mi;
    }

    public void setMaInterface(MaInterface mi) {
        maInterface = mi;
    }

    /**
     * Maps a granted request code to the action that was waiting for it; an unknown code does
     * nothing. The data each action needs (cardType, signParamBean, vhallBean, selectLimit,
     * mFaceDetectBean) was stored by the request method before permissions were asked, so a second
     * request arriving in between replaces it.
     */
    @Override
    public void onAfterApplyAllPermission(int requestCode) {
        int rc = requestCode;
        if (rc == 202) {
            LOG.d(TAG, "request take photo code");
            startCameraPhoto();
        } else if (rc == 210) {
            LOG.d(TAG, "request ocr code");
            startCameraOCR();
        } else if (rc == 209) {
            LOG.d(TAG, "request face verify code");
            startFaceDetect();
        } else if (rc == 212) {
            LOG.d(TAG, "request h5 media code");
            nextPage();
        } else if (rc == 213) {
            LOG.d(TAG, "request start live code");
            requestLogin(1);
        } else if (rc == 214) {
            LOG.d(TAG, "request watch live code");
            requestLogin(2);
        } else if (rc == 215) {
            LOG.d(TAG, "request watch record code");
            requestLogin(3);
        } else if (rc == 211) {
            LOG.d(TAG, "request location code");
            requestLocation();
        } else if (rc == 206) {
            LOG.d(TAG, "request sign code");
            checkInputParams(handler, 0);
        } else if (rc == 207) {
            LOG.d(TAG, "request comment code");
            checkInputParams(handler, 1);
        } else if (rc == 203) {
            LOG.d(TAG, "request select photo code");
            startSelectPhoto();
        }
    }

    private void nextPage() {
        LOG.d(TAG, "nextPage");
        // videoFlag chooses a short video capture instead of a photo for the pending file chooser.
        if (videoFlag) {
            recordVideo();
        } else {
            takePhoto();
        }
    }

    @Override
    public void onBackPressed() {
        LOG.d(TAG, "onBackPressed");
        // Back first walks the page history and only closes the activity when there is nothing
        // left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 asks the camera app for high quality, and the duration limit is in seconds, so
        // clips stop at 10 seconds.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        startActivityForResult(intent, VIDEO_REQUEST);
        LOG.d(TAG, "recordVideo");
    }

    private void parsePhotoRequestCode(int requestCode, int resultCode, Intent intent) {
        // Results are ignored when no chooser callback is waiting.
        if (mUploadMessage == null && mUploadCallbackAboveL == null) {
            return;
        }
        // For the single-Uri callback: a cancel gives null; a camera that wrote to the
        // EXTRA_OUTPUT target and returned no data gives imageUri; otherwise the returned data Uri
        // is used. The array callback is handled by onActivityResultAboveL instead.
        Uri result = resultCode != RESULT_OK ? null : intent == null || intent.getData() == null ? imageUri : intent.getData();
        if (mUploadCallbackAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    private void parseVideoRequestCode(int requestCode, int resultCode, Intent intent) {
        if (mUploadMessage == null && mUploadCallbackAboveL == null) {
            return;
        }
        // A cancel answers the array callback with an empty array and the single callback with
        // Uri.EMPTY rather than null. Success passes the returned data Uri.
        Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
        if (mUploadCallbackAboveL != null) {
            if (resultCode == RESULT_OK) {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
                mUploadCallbackAboveL = null;
            } else {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                mUploadCallbackAboveL = null;
            }
        } else if (mUploadMessage != null) {
            if (resultCode == RESULT_OK) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else {
                mUploadMessage.onReceiveValue(Uri.EMPTY);
                mUploadMessage = null;
            }
        }
    }

    private void parseOcrRequestCode(int requestCode, int resultCode, Intent intent) {
        // Success builds {"returnCode": "0"} with the crop and head image paths and a Base64 copy
        // of the cropped image. Recognized fields are added unless cardType is 0x10.
        if (resultCode == RESULT_OK) {//识别成功
            try {
                String recogResult = intent.getStringExtra("recogResult");
                String cutPagePath = intent.getStringExtra("cutPagePath");
                String fullPagePath = intent.getStringExtra("fullPagePath");
                String headImagePath = intent.getStringExtra("headImagePath");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", "0");
                if (cardType != 0x10) {
                    putCertificationInfo(jsonObject, recogResult);
                }
                LOG.d(TAG, "cropImagePath file size is " + FileUtils.getFileSize(cutPagePath));
                LOG.d(TAG, "headImagePath file size is " + FileUtils.getFileSize(headImagePath));
                jsonObject.put("cropImagePath", cutPagePath);
                jsonObject.put("headImagePath", headImagePath);
                jsonObject.put("cropImageBase64", BitmapUtil.transferToBase64Type(cutPagePath));

                if (handler != null) {
                    LOG.d(TAG, jsonObject.toString());
                    handler.complete(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LOG.d(TAG, e.getMessage());
                if (handler != null) {
                    handler.complete(e.getMessage());
                }
            }
        } else if (resultCode == 123) {
            String error = intent.getStringExtra("error");
            if (handler != null) {
                handler.complete(error);
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (handler != null) {
                handler.complete("");
            }
        }
    }

    private void parseTakePhotoRequestCode(int requestCode, int resultCode, Intent intent) {
        // Success returns {"imgUrl", "imgBase64", "size"} for the path CameraPreviewActivity sends
        // back. Result code 1 shows its error extra and returns it. Every other code counts as a
        // cancel and completes with no value.
        if (resultCode == RESULT_OK) {//拍照成功
            String path = intent.getStringExtra("filePath");
            if (TextUtils.isEmpty(path) && handler != null) {
                handler.complete("文件路径为空");
                return;
            }
            JSONObject object = new JSONObject();
            try {
                object.put("imgUrl", path);
                object.put("imgBase64", BitmapUtil.transferToBase64Type(path));
                object.put("size", FileUtils.getFileSize(path));

                if (handler != null) {
                    handler.complete(object);
                }

            } catch (JSONException e) {
                LOG.d(TAG, e.getMessage());
                if (handler != null) {
                    handler.complete(e.getMessage());
                }
            }
        } else if (resultCode == 1) {//拍照失败
            String error = intent.getStringExtra("error");
            activity.runOnUiThread(() -> Toast.makeText(activity, error, Toast.LENGTH_LONG).show());

            if (handler != null) {
                handler.complete(error);
            }
        } else {//用户取消操作
            activity.runOnUiThread(() -> Toast.makeText(activity, "取消操作！", Toast.LENGTH_LONG).show());
            if (handler != null) {
                handler.complete();
            }
        }
    }

    private void parseSelectAlbumRequestCode(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            //返回图片集合
            if (TextUtils.equals(selectLimit, "1")) {//传参值是1就返回单个对象，传参值是其他就返回数组

                mImagePaths = intent.getStringArrayListExtra("selectItems");
                if (mImagePaths != null && mImagePaths.size() > 0) {
                    String path = mImagePaths.get(0);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("imgUrl", path);
                        object.put("imgBase64", BitmapUtil.transferToBase64Type(path));
                        handler.complete(object);
                    } catch (JSONException e) {
                        LOG.d(TAG, e.getMessage());
                        handler.complete(e.getMessage());
                    }
                } else {
                    handler.complete("");
                }
            } else {
                mImagePaths = intent.getStringArrayListExtra("selectItems");
                if (mImagePaths != null && mImagePaths.size() > 0) {
                    JSONArray jsonArray = new JSONArray(mImagePaths);
                    handler.complete(jsonArray);
                } else {
                    handler.complete("");
                }
            }
        } else {//用户取消操作
            activity.runOnUiThread(() -> Toast.makeText(activity, "取消操作！", Toast.LENGTH_LONG).show());
            handler.complete("取消操作");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Each result goes to the parser for the code it was started with; codes not listed here
        // are left to the super call.
        if (requestCode == PHOTO_REQUEST) {
            parsePhotoRequestCode(requestCode, resultCode, intent);
        } else if (requestCode == VIDEO_REQUEST) {
            parseVideoRequestCode(requestCode, resultCode, intent);
        } else if (requestCode == OCR_REQUEST) {
            parseOcrRequestCode(requestCode, resultCode, intent);
        } else if (requestCode == TAKE_PHOTO_REQUEST) {
            parseTakePhotoRequestCode(requestCode, resultCode, intent);
        } else if (requestCode == 1050) {
            parseSelectAlbumRequestCode(requestCode, resultCode, intent);
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Only photo results with a pending array callback are handled here.
        if (requestCode != PHOTO_REQUEST || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            // On success with neither a data string nor clip data, the camera target imageUri is
            // returned. Clip data fills one Uri per item, but a data string, when present,
            // replaces that array with a single Uri: three clip items plus a data string yield one
            // Uri. A cancel passes null.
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
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    private void takePhoto() {
        // The name comes from a 12-hour timestamp with seconds, so two shots with the same clock
        // reading share a name. The older file is then deleted before the new capture.
        String fileName = "ax_camera_" + DateFormat.format("yyyyMMdd_hhmmss",
                Calendar.getInstance(Locale.CHINA)) + ".jpg";
        String tempPath = Path.getCachePath();
        File photoFile = new File(tempPath + fileName);
        imageUri = Uri.fromFile(photoFile);

        if (!photoFile.exists()) {
            photoFile.getParentFile().mkdirs();
        } else {
            if (photoFile.exists()) {
                photoFile.delete();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
            imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile);
        }
        Intent imageIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //设置7.0中共享文件
            imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        imageIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(imageIntent, PHOTO_REQUEST);
        LOG.d(TAG, "takePhoto");
    }

    /**
     * Stores the callback that parsePhotoRequestCode and parseVideoRequestCode answer once and
     * then clear.
     */
    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        mUploadMessage = uploadMessage;
    }

    public void setUploadCallbackAboveL(ValueCallback<Uri[]> uploadCallbackAboveL) {
        mUploadCallbackAboveL = uploadCallbackAboveL;
    }

    /**
     * Splits the recognizer text on commas into "key:value" pairs and maps each key through
     * CommonUtil.getKeyOfWintoneOcrResult. A pair is kept only when the mapped key is non-empty
     * and the item splits into exactly two parts. For example, "k1:v1,k2:a:b" keeps k1 and drops
     * the second pair, whose value contains a colon.
     */
    private void putCertificationInfo(JSONObject json, String info) throws JSONException {
        String[] strings = info.split(",");
        int index = 0;
        for (String s : strings) {
            LOG.d(TAG, "index = " + index + " , s = " + s);
            index = index + 1;
            String[] infoItems = s.split(":");
            String infoKey = CommonUtil.getKeyOfWintoneOcrResult(infoItems[0]);
            if (!TextUtils.isEmpty(infoKey) && infoItems.length == 2) {
                json.put(infoKey, infoItems[1]);
            }
        }
    }

    /**
     * Completes the request with the rejected object itself. This path, used for an empty dataUrl,
     * does not go through cosHandler, so that element never counts toward size.
     */
    private void notifyUploadFailedWithoutToast(JSONObject curDsCosJsonObject) {
        if (handler != null) {
            handler.complete(curDsCosJsonObject);
        }
    }

    private void upload2QCloud(JSONObject cosObject) throws JSONException {
        try {

            final String dataUrl = cosObject.getString("dataUrl");

            if (TextUtils.isEmpty(dataUrl)) {
                notifyUploadFailedWithoutToast(cosObject);
            } else {
                // A remote URL is not uploaded again. The URL itself becomes filepath, and the
                // object is counted through cosHandler just like a finished upload.
                if (dataUrl.startsWith("http://") || dataUrl.startsWith("https://")) {
                    cosObject.put("filepath", dataUrl);
                    Message curMsg = Message.obtain();
                    curMsg.what = 0;
                    curMsg.obj = cosObject;
                    cosHandler.sendMessage(curMsg);
                } else {
                    try {
                        String memberId = cosObject.getString("memberId");
                        // The object name is a UUID without dashes plus the source file's
                        // extension, for example 32 hex characters followed by ".jpg". It is
                        // stored under bucket folder, memberId and name.
                        String fileName = UUID.randomUUID().toString().replace("-", "") + "." + FileUtils.getFileExtension(dataUrl);
                        LOG.d(TAG, "cos upload file size is " + FileUtils.getFileSize(dataUrl));
                        String cosNameDst = String.format("%s/%s/%s", CommonUtil.getCosBucketFolderName(), memberId, fileName);
                        QCloudCOSUtils.asyncUploadFile(activity, dataUrl, cosNameDst, false, new CosUploadInterface() {
                            @Override
                            public void uploadProgress(long process, long max) {
                                LOG.d(TAG, "uploadProgress , process is " + process + " , max is " + max);
                                // Percentage of bytes sent: 512 of 2048 gives 25.
                                int progress = (int) (process * 100.0f / max);

                                showProgressDialog(progress, 2);
                            }

                            @Override
                            public void uploadFail(String error) {
                                notifyUploadFail(error);
                            }

                            @Override
                            public void uploadSuccess(String addr) {
                                try {
                                    String url = addr;
                                    if (!url.startsWith("https://") && !url.startsWith("http://")) {
                                        url = "https://" + url;
                                    }
                                    cosObject.put("filename", fileName);
                                    cosObject.put("filepath", url);
                                    cosObject.put("cloudPath", cosNameDst);

                                    // Posting instead of appending directly keeps every change to
                                    // result on the thread that owns cosHandler.
                                    Message uploadMsg = Message.obtain();
                                    uploadMsg.what = 0;
                                    uploadMsg.obj = cosObject;
                                    cosHandler.sendMessage(uploadMsg);
                                    dismissProgressDialog();

                                    isLoadingURL = true;
                                    LOG.d(TAG, "cos uploadSuccess , addr is " + url);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    notifyUploadFail(e.getMessage());
                                }
                            }
                        });
                    } catch (JSONException e) {
                        notifyUploadFail("获取用户信息的memberId出错！");
                    }
                }
            }
        } catch (JSONException e) {
            notifyUploadFail("获取本地源文件出错！");
        }
    }

    /**
     * Returns without a toast when no request is pending. Otherwise the toast, the completion and
     * the dialog dismissal are posted to the main thread, since Toast has to be shown from a
     * looper thread.
     */
    private void notifyUploadFail(String error) {
        if (handler == null) return;
        runOnUiThread(() -> {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();

            if (handler != null) handler.complete(error);
            dismissUploadProgressDialog();
        });
    }

    @Override
    protected void onDestroy() {
        LOG.d(TAG, "onDestroy");
        webView.clearCache(false);
        // Drops queued upload results (what 0) so cosHandler does not complete a request after the
        // activity is gone.
        cosHandler.removeMessages(0);
        super.onDestroy();
    }

    private void checkInputParams(CompletionHandler<Object> handler, final int type) {
        // Checks name, id number, id type and face image path in that order; the first one missing
        // completes with its own message.
        if (TextUtils.isEmpty(signParamBean.getName())) {
            handler.complete("签名人姓名为空");
            return;
        }
        if (TextUtils.isEmpty(signParamBean.getAuthNo())) {
            handler.complete("证件号码为空");
            return;
        }
        if (TextUtils.isEmpty(signParamBean.getAuthType())) {
            handler.complete("证件类型为空");
            return;
        }
        if (TextUtils.isEmpty(signParamBean.getCloudPath())) {
            handler.complete("人脸识别头像丢失");
            return;
        }
        String local = signParamBean.getCloudPath();
        // The cache file name is the last path segment of cloudPath, so ".../faces/abc.png" maps
        // to the cache path plus "abc.png". An image downloaded earlier is reused without a new
        // request.
        String localPath = Path.getCachePath() + local.substring(local.lastIndexOf("/") + 1);
        LOG.d(TAG, "localPath is " + localPath);
        if (FileUtils.isFileExist(localPath)) {
            // An image that cannot be decoded or converted leaves evidenceData null, and the
            // request ends with "图片证据添加有误".
            evidenceData = BitmapUtil.bitmapToByteArray(BitmapFactory.decodeFile(localPath), true);
            if (evidenceData == null) {
                handler.complete("图片证据添加有误");
                return;
            }
            if (type == 0) {
                invokeSign();
            } else {
                invokeComment();
            }
        } else {
            // Only http or https sources can be fetched; any other path that is not already cached
            // is rejected.
            if (!local.startsWith("https://") && !local.startsWith("http://")) {
                handler.complete("图片证据添加有误");
                return;
            }
            File file = new File(localPath);
            // The download runs on the thread pool and on OkHttp's callback thread. The invoke
            // calls below run on that callback thread, while the error completions are posted to
            // the main thread.
            ThreadPool.executeThread(() -> {
                Request request = new Request.Builder()
                        .url(local)
                        .build();

                OkHttpClient mOkHttpClient = new OkHttpClient();
                mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LOG.e(TAG, e.getMessage());
                        activity.runOnUiThread(() -> {
                            handler.complete("文件读写出错");
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {
                        LOG.d(TAG, response.toString());
                        try (Sink sink = Okio.sink(file);
                             BufferedSink bufferedSink = Okio.buffer(sink)) {
                            bufferedSink.writeAll(response.body().source());
                            // Closing here flushes the buffered bytes to the file before
                            // decodeFile reads it back.
                            bufferedSink.close();

                            Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                            evidenceData = CommonUtil.bmpToByteArray(bitmap, true);
                            if (type == 0) {
                                invokeSign();
                            } else {
                                invokeComment();
                            }
                        } catch (Exception e) {
                            LOG.e(TAG, e.getMessage());
                            activity.runOnUiThread(() -> {
                                handler.complete("文件读写出错");
                            });
                        }
                    }

                });
            });
        }
    }

    /**
     * Builds a fresh SignatureAPI each time and opens comment dialog 0. When the comment result
     * arrives, dealCommentResult opens signature dialog 0, so one comment request returns both the
     * comment image and the signature image.
     */
    private void invokeComment() {
        initCommentApi();
        if (mSignatureAPI != null) {
            apiResult = mSignatureAPI.showCommentDialog(0);
            if (apiResult != 0) {
                handler.complete("CA签名SDK弹出批注框失败，错误码：" + apiResult);
            }
        } else {
            initCommentApi();
            handler.complete("请重新点击签字");
        }
    }

    /**
     * Opens only signature dialog 0. The listener set in initSignApi turns the result into files
     * through dealSignResult.
     */
    private void invokeSign() {
        initSignApi();
        if (mSignatureAPI != null) {
            apiResult = mSignatureAPI.showSignatureDialog(0);
            if (apiResult != 0) {
                handler.complete("CA签名SDK弹出签名框失败，错误码：" + apiResult);
            }
        } else {
            initSignApi();
        }
    }

    /**
     * Sets SM2 as the default certificate algorithm, registers the channel and loads the contract
     * template from raw resources as the original content. It then registers signature object 0
     * beside the signTitle keyword, comment object 0 below COMMENT_KEYWORD, and the face image as
     * evidence. The steps after setChannel run only when it returns 0. Later return codes are
     * logged but do not stop the setup.
     */
    private void initCommentApi() {
        AnySignBuild.Default_Cert_EncAlg = "SM2";
        LOG.e("Test", "----------new SignatureAPI----------");
        mSignatureAPI = new SignatureAPI(activity);

        apiResult = mSignatureAPI.setChannel(CHANNEL_NO);
        LOG.d(TAG, "apiResult -- setChannel：" + apiResult);
        if (apiResult == 0) {
            LOG.d(TAG, "apiResult -- setChannel：" + "成功");
            try {
                InputStream is = activity.getResources().openRawResource(R.raw.contract);
                // available() sizes the buffer for the whole resource, which one read then fills.
                bTemplate = new byte[is.available()];
                is.read(bTemplate);
            } catch (Exception e) {
                e.printStackTrace();
                LOG.e(TAG, e.getMessage());

                handler.complete("读取模板数据错误： " + e.getMessage());
                return;
            }
            apiResult = mSignatureAPI.setOrigialContent(new OriginalContent(11, bTemplate, "123123"));
            LOG.d(TAG, "apiResult -- setOrigialContent：" + apiResult);

            SignRule signRule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
            SignRule.KWRule signRuleKw = new SignRule.KWRule(signParamBean.getSignTitle(), SignRule.KWRule.SigAlignMethod.to_right_of_keyword, 10, 1, 1);
            signRule.setKWRule(signRuleKw);
            Signer.SignerCardType type = Signer.SignerCardType.TYPE_IDENTITY_CARD;
            // authType "1" selects a passport and any other value an identity card. Spaces are
            // removed from the name before the signer is built.
            if ("1".equals(signParamBean.getAuthType())) {
                type = Signer.SignerCardType.TYPE_PASSPORT_CARD;
            }
            Signer signer = new Signer(signParamBean.getName().replace(" ", ""), signParamBean.getAuthNo(), type);

            SignatureObj signatureObj = new SignatureObj(0, signRule, signer);
            signatureObj.Signer = signer;
            signatureObj.SignRule = signRule;
            signatureObj.single_height = 200;
            signatureObj.single_width = 200;
            signatureObj.single_dialog_height = 500;
            signatureObj.single_dialog_width = 600;
            signatureObj.enableSignatureRecording = true;
            signatureObj.isdistinguish = false;
            signatureObj.nessesary = true;
            // The name starts at offset 1, after the one-character prefix 请, and titleSpanToOffset
            // is the name length, 3 for a three-character name.
            signatureObj.title = String.format("请%s签字", signParamBean.getName());
            signatureObj.titleSpanFromOffset = 1;
            signatureObj.titleSpanToOffset = signParamBean.getName().length();
            signatureObj.TimeTag = new TimeTag(TimeTag.Position.below_sign_img, "yyyy-MM-dd HH:mm:ss");
            apiResult = mSignatureAPI.addSignatureObj(signatureObj);
            LOG.d(TAG, "apiResult -- addSignatureObj：" + apiResult);

            SignRule signRuleCommentDs = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
            signRuleCommentDs.setKWRule(new SignRule.KWRule(COMMENT_KEYWORD, SignRule.KWRule.SigAlignMethod.below_keyword, 20, 1, 1));
            Signer signerComment = new Signer(signParamBean.getName().replace(" ", ""), signParamBean.getAuthNo(), type);

            CommentObj commentObj = new CommentObj(0, signRuleCommentDs, signerComment);
            commentObj.mass_dlg_type = CommentInputType.Normal;
            commentObj.Signer = signerComment;
            commentObj.SignRule = signRuleCommentDs;
            commentObj.commitment = COMMENT_TEXT;
            commentObj.mass_words_in_single_line = 20;
            commentObj.mass_word_height = 80;
            commentObj.mass_word_width = 50;
            commentObj.nessesary = false;
            commentObj.editBarTextSize = 16;
            commentObj.editBarTextColor = Color.BLACK;
            commentObj.currentEditBarTextSize = -2;
            commentObj.currentEditBarTextColor = Color.RED;
            commentObj.distinguishErrorText = "错误";
            commentObj.isShowBgText = true;

            commentObj.isdistinguish = false;
            commentObj.penColor = Color.BLACK;
            apiResult = mSignatureAPI.addCommentObj(commentObj);
            LOG.d(TAG, "apiResult -- addCommentObj：" + apiResult);

            mSignatureAPI.addEvidence(0, 0, evidenceData, DataType.IMAGE_PNG);

            // A comment result saves the comment image and opens the signature; a signature result
            // writes the final output. A cancel on either dialog completes with "cancel".
            mSignatureAPI.setOnSignatureResultListener(new OnSignatureResultListener() {
                @Override
                public void onSignResult(SignResult signResult) {
                    if (signResult.signType == SignatureType.SIGN_TYPE_COMMENT) {
                        dealCommentResult(signResult);
                    } else if (signResult.signType == SignatureType.SIGN_TYPE_SIGN) {
                        dealSignResult(signResult);
                    }
                }

                @Override
                public void onDismiss(int index, SignatureType signType) {
                    LOG.d(TAG, "onDismiss index = " + index + " , signType=" + signType);
                }

                @Override
                public void onCancel(int index, SignatureType signType) {
                    LOG.d(TAG, "onCancel index = " + index + " , signType=" + signType);
                    handler.complete("cancel");
                }
            });
        } else {
            LOG.d(TAG, "apiResult -- setChannel：" + "失败");
            handler.complete("CA签名SDK初始化失败，错误码：" + apiResult);

        }
    }

    private void dealCommentResult(SignResult signResult) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            // Saves the comment as <signPerson>_comment_<millisecond timestamp>.PNG under
            // root_path. saveBitmap recycles the bitmap, so signResult.signature cannot be used
            // after this call.
            mCommentPicPath = saveBitmap(String.format("%s_comment_%s.PNG", signParamBean.getSignPerson(), simpleDateFormat.format(new Date())), signResult.signature);
            if (!TextUtils.isEmpty(mCommentPicPath)) {
                // Opening the signature here chains the two dialogs. The request completes only in
                // dealSignResult, or earlier on an error.
                apiResult = mSignatureAPI.showSignatureDialog(0);
                if (apiResult != 0) {
                    handler.complete("CA签名SDK弹出签名框失败，错误码：" + apiResult);
                }
            } else {
                handler.complete("图片转换有误");
                LOG.e(TAG, "--------------------图片转换有误--------------");
            }

        } catch (Exception e) {
            e.printStackTrace();
            LOG.e(TAG, "Exception", e);
            handler.complete("发生了异常:" + e.getMessage());
            LOG.e(TAG, "--------------------发生了异常--------------");
        }
    }

    private void dealSignResult(SignResult signResult) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] signResponseData = ((String) mSignatureAPI.genSignRequest()).getBytes();
        String signFileName = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The file is named signPerson plus a millisecond timestamp with a .txt suffix, so two
        // results in the same millisecond would collide and make createFile return null.
        signFileName = signParamBean.getSignPerson() + simpleDateFormat.format(new Date()) + ".txt";

        // The order matters on failure. A write error stops before the image is saved, while a
        // null file from createFile still saves the image and then reports "文件不存在". On success the
        // request completes with {"commentImagePath", "imagePath", "txtPath"}.
        File responseFile = createFile(signFileName);
        if (responseFile != null) {
            try (FileOutputStream outStream = new FileOutputStream(responseFile)) {
                if (null != signResponseData) {
                    outStream.write(signResponseData);
                }
                outStream.flush();
            } catch (Exception e) {
                LOG.e(TAG, "Exception", e);
                handler.complete("发生了异常:" + e.getMessage());
                LOG.e(TAG, "--------------------SignatureType.SIGN_TYPE_SIGN exception----------------");
                return;
            }
        }

        String signPicPath = saveBitmap(String.format("%s_sign_%s.PNG", signParamBean.getSignPerson(), simpleDateFormat.format(new Date())), signResult.signature);
        if (TextUtils.isEmpty(signPicPath)) {
            handler.complete("图片转换有误");
            return;
        }

        if (responseFile == null) {
            handler.complete("文件不存在");
            return;
        }
        try {
            JSONObject uploadJsonObject = new JSONObject();
            uploadJsonObject.put("commentImagePath", mCommentPicPath);
            uploadJsonObject.put("imagePath", signPicPath);
            uploadJsonObject.put("txtPath", responseFile.getAbsolutePath());
            handler.complete(uploadJsonObject);
        } catch (Exception e) {
            handler.complete(e.getMessage());
        }
    }

    /**
     * Same setup as initCommentApi for a plain signature. The differences: the signature keyword
     * rule gets different numeric arguments, no recording or recognition flags are set, the
     * comment object is index 1 with a short commitment, and its signer is always an identity
     * card. Only signature results are handled.
     */
    private void initSignApi() {
        AnySignBuild.Default_Cert_EncAlg = "SM2";
        mSignatureAPI = new SignatureAPI(activity);
        LOG.e("Test", "----------new SignatureAPI----------");
        apiResult = mSignatureAPI.setChannel(CHANNEL_NO);
        LOG.d(TAG, "apiResult -- setChannel：" + apiResult);
        if (apiResult == 0) {
            LOG.d(TAG, "apiResult -- setChannel：" + "成功");
            try (InputStream is = activity.getResources().openRawResource(R.raw.contract)) {
                bTemplate = new byte[is.available()];
                is.read(bTemplate);
            } catch (Exception e) {
                e.printStackTrace();
                LOG.d(TAG, "init Exception", e);
                handler.complete("读取模板数据错误");
                return;
            }
            apiResult = mSignatureAPI.setOrigialContent(new OriginalContent(11, bTemplate, "123123"));
            LOG.d(TAG, "apiResult -- setOrigialContent：" + apiResult);

            SignRule signRule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
            SignRule.KWRule signRuleKw = new SignRule.KWRule(signParamBean.getSignTitle(), SignRule.KWRule.SigAlignMethod.to_right_of_keyword, 10, 0, 0);
            signRule.setKWRule(signRuleKw);
            Signer.SignerCardType type = Signer.SignerCardType.TYPE_IDENTITY_CARD;
            if ("1".equals(signParamBean.getAuthType())) {
                type = Signer.SignerCardType.TYPE_PASSPORT_CARD;
            }
            Signer signer = new Signer(signParamBean.getName().replace(" ", ""), signParamBean.getAuthNo(), type);
            SignatureObj signatureObj = new SignatureObj(0, signRule, signer);
            signatureObj.Signer = signer;
            signatureObj.SignRule = signRule;
            signatureObj.single_height = 200;
            signatureObj.single_width = 200;
            signatureObj.single_dialog_height = 500;
            signatureObj.single_dialog_width = 600;
            signatureObj.title = String.format("请%s签字", signParamBean.getName());
            signatureObj.titleSpanFromOffset = 1;
            signatureObj.titleSpanToOffset = signParamBean.getName().length();
            signatureObj.TimeTag = new TimeTag(TimeTag.Position.below_sign_img, "yyyy-MM-dd HH:mm:ss");
            apiResult = mSignatureAPI.addSignatureObj(signatureObj);
            LOG.d(TAG, "apiResult -- addSignatureObj：" + apiResult);

            SignRule signRuleComment = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
            SignRule.KWRule commentKw = new SignRule.KWRule(signParamBean.getSignTitle(), SignRule.KWRule.SigAlignMethod.to_right_of_keyword, 10, 1, 1);
            signRuleComment.setKWRule(commentKw);
            Signer signerComment = new Signer(signParamBean.getName().replace(" ", ""), signParamBean.getAuthNo(), Signer.SignerCardType.TYPE_IDENTITY_CARD);

            CommentObj commentObj = new CommentObj(1, signRuleComment, signerComment);
            commentObj.Signer = signerComment;
            commentObj.SignRule = signRuleComment;
            commentObj.commitment = "本人已同意相关条款，愿意签署文档";
            commentObj.mass_words_in_single_line = 4;
            commentObj.mass_word_height = 50;
            commentObj.mass_word_width = 50;
            commentObj.nessesary = false;
            apiResult = mSignatureAPI.addCommentObj(commentObj);
            LOG.d(TAG, "apiResult -- addCommentObj：" + apiResult);

            mSignatureAPI.addEvidence(0, 0, evidenceData, DataType.IMAGE_PNG);

            mSignatureAPI.setOnSignatureResultListener(new OnSignatureResultListener() {
                @Override
                public void onSignResult(SignResult signResult) {
                    // Clears mCommentPicPath so a path left from an earlier comment request is not
                    // reported as this signature's comment image.
                    if (signResult.signType == SignatureType.SIGN_TYPE_SIGN) {
                        mCommentPicPath = "";
                        dealSignResult(signResult);
                    }
                }

                @Override
                public void onDismiss(int index, SignatureType signType) {
                    LOG.d(TAG, "onDismiss , index = " + index + " , signType=" + signType);
                }

                @Override
                public void onCancel(int index, SignatureType signType) {
                    handler.complete("cancel");
                    LOG.d(TAG, "onCancel , index = " + index + " , signType=" + signType);
                }
            });
        } else {
            LOG.d(TAG, "apiResult -- setChannel：" + "失败");
            handler.complete("CA签名SDK初始化失败，错误码：" + apiResult);
        }
    }

    /**
     * Writes the bitmap as PNG into root_path and returns its absolute path, or "" when the name
     * leaves root_path or writing fails. The quality 100 has no effect on lossless PNG output. The
     * bitmap is recycled after writing, so callers must not draw it again.
     */
    public String saveBitmap(String signFileName, Bitmap bitmap) {
        File file = new File(root_path, signFileName);
        try {
            if (!isInRootPath(file)) {
                return "";
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * Creates root_path when needed and a new empty file inside it. It returns null when the name
     * leaves root_path, the file already exists, or creation throws.
     */
    private File createFile(String fileName) {
        File root = new File(root_path);
        if (!root.exists())
            root.mkdirs();

        File response = new File(root_path, fileName);
        try {
            boolean createFile = isInRootPath(response) && response.createNewFile();
            if (createFile)
                return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. The separator is appended so
     * a sibling such as "/data/inner2" does not pass for root "/data/inner". Example: root
     * "/data/x" gives the prefix "/data/x/", and "/data/x/../y.png" resolves to "/data/y.png",
     * which returns false. The root itself also returns false.
     */
    private boolean isInRootPath(File file) throws IOException {
        String base = new File(root_path, ".").getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }
}
