/*
 * Runs a Cordova plugin flow that collects a handwritten signature, optionally preceded by a
 * handwritten comment, through the signature SDK's SignatureAPI. gethandSign (code 206) or
 * gethandComment (code 207) stores the callback, request JSON and activity, then reaches
 * checkInputParams either directly below API 23 or later through onAfterApplyAllPermission.
 * checkInputParams validates the fields and loads a portrait image from the cache or over HTTP
 * into evidenceData. It then posts message 100 to handler, which builds the SDK through
 * initSignApi or initCommentApi and opens the dialog. SDK results go to dealCommentResult and
 * dealSignResult, which save PNG and text files under root_path and answer the Cordova callback.
 */
package com.brileza.android.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Toast;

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
import cn.zendatec.a.MainActivity;
import cn.zendatec.a.R;
import cn.zendatec.a.ThreadPool;
import cn.zendatec.a.utils.FileUtils;

import com.brileza.android.bean.HandSignParamBean;
import com.brileza.android.constants.Permissions;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.util.BitmapUtil;
import com.brileza.android.util.CommonUtil;
import com.brileza.android.util.Path;
import com.brileza.android.util.PermissionHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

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
import org.json.JSONObject;

/**
 * Keeps each request's state in instance fields that later callbacks on other threads read. A
 * second request started before the first finishes overwrites name, reqData, callbackContext,
 * requestCode and evidenceData for both.
 */
public class MAHandSign implements MaInterface {
    // 渠道号
    private static final String CHANNEL_NO = "30010320";
    /**
     * Keyword that initCommentApi anchors the comment area below in the contract template.
     */
    private static final String COMMENT_KEYWORD = "\u5728\u4e0b\u65b9\u6a2a\u7ebf\u5904\u4eb2\u7b14\u6284\u5199";
    /**
     * Text passed as the comment object's commitment in initCommentApi, shown in the comment
     * dialog.
     */
    private static final String COMMENT_TEXT = "\u672c\u4eba\u5df2\u9605\u8bfb\u4fdd\u9669\u6761\u6b3e\u3001\u4ea7\u54c1\u8bf4\u660e\u4e66\u548c\u6295\u4fdd\u63d0\u793a\u4e66\uff0c\u4e86\u89e3\u672c\u4ea7\u54c1\u7684\u7279\u70b9\u548c\u4fdd\u5355\u5229\u76ca\u7684\u4e0d\u786e\u5b9a\u6027";

    /**
     * Log tag for every LOG call except the two "Test" lines that mark SDK construction.
     */
    private static final String TAG = "Test MAHandSign";

    /**
     * Set from the Context passed to the entry methods; the cast means callers must pass a
     * MainActivity. Used for toasts, runOnUiThread, permission registration and the preview
     * dialog.
     */
    private MainActivity activity;


    /**
     * Replaced by a new instance on each init call; the result listeners and dealSignResult always
     * use the current one.
     */
    private SignatureAPI mSignatureAPI;


    /**
     * Receives the success JSON from dealSignResult or one of the error strings sent from the many
     * failure paths.
     */
    private CallbackContext callbackContext;

    // 签名人
    String name = "";
    // 证件号码
    String authNo = "";
    // 证件类型
    String authType = "";
    // 关键字
    String signTitle = "";

    // 签名结果返回码
    private int apiResult;

    /**
     * Filled by the init methods with the bytes of the raw contract resource that the SDK uses as
     * the document content.
     */
    private byte[] bTemplate = null;

    /**
     * Created fresh for each request on API 23 and above and registered with the activity before
     * permissions are requested.
     */
    private PermissionHelper permissionHelper;

    /**
     * Read once when the plugin is constructed; every saved image and request text file goes here,
     * and isUnderRoot measures paths against it.
     */
    private String root_path = Path.getCachePath();

    /**
     * Prefix of every output file name, taken from the request data; if the bean returns null,
     * string concatenation puts "null" in the names.
     */
    private String signPerson = "";

    /**
     * Kept so that onAfterApplyAllPermission, which runs after the asynchronous permission grant,
     * can still validate the same request.
     */
    private String reqData;

    /**
     * Portrait location: either a URL to download or a name whose last path segment is looked up
     * in the cache directory.
     */
    private String cloudPath = "";

    /**
     * Written by dealCommentResult and reported by dealSignResult as commentImagePath; the
     * sign-only listener resets it to "" so an earlier comment image is not returned.
     */
    private String mCommentPicPath = "";

    /**
     * Only the exact value "1" adds a timestamp under the signature image. checkInputParams
     * overwrites the default, and a null from the bean fails TextUtils.equals, so no timestamp is
     * added.
     */
    String signTimeTag = "1"; //默认添加签名时间

    /**
     * Portrait bytes passed to addEvidence as a PNG. They are written on the OkHttp callback
     * thread when downloaded and read by handler and the init methods.
     */
    private byte[] evidenceData = null;

    /**
     * 206 selects the signature-only flow; any other value, in practice 207, selects
     * comment-then-signature in handler.
     */
    private int requestCode = 206;

    /**
     * Required by MaInterface; no code shown here starts an activity for a result, so there is
     * nothing to handle.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Resumes the stored request once permissions are granted for either flow's code; other
     * request codes are ignored.
     */
    @Override
    public void onAfterApplyAllPermission(int requestCode) {
        if (requestCode == 206 || requestCode == 207) {
            checkInputParams(reqData);
        }
    }

    /**
     * 校验签名接口输入的参数信息
     * @param reqData 客户端配置的参数信息
     */
    private void checkInputParams (String reqData){
        try {
            // Any parse failure, such as malformed JSON, shows a toast, sends an error and stops.
            // Getters that return null count as empty in the checks below.
            HandSignParamBean bean = CommonUtil.parseJson2SignBean(reqData);
            name = bean.getName();
            authNo = bean.getAuthNo();
            authType = bean.getAuthType();
            signTitle = bean.getSignTitle();
            cloudPath = bean.getCloudPath();
            signPerson = bean.getSignPerson();
            signTimeTag = bean.getSignTimeTag();
        } catch (Exception e) {
            LOG.e(TAG, "handsign Exception : " + e.getMessage());
            Toast.makeText(activity, "\u6570\u636e\u6709\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_LONG).show();
            sendErrorMsg("JSON\u89e3\u6790\u51fa\u9519 , " + e.getMessage());
            return;
        }
        //校验签名人姓名
        if (TextUtils.isEmpty(name)) {
            // Checks run in a fixed order and stop at the first empty field, so a request missing
            // both name and authNo reports only the name. signPerson and signTimeTag are not
            // required.
            sendErrorMsg("\u7b7e\u540d\u4eba\u59d3\u540d\u4e3a\u7a7a");
            return;
        }
        //校验证件号码
        if (TextUtils.isEmpty(authNo)) {
            sendErrorMsg("\u8bc1\u4ef6\u53f7\u7801\u4e3a\u7a7a");
            return;
        }
        //校验证件类型
        if (TextUtils.isEmpty(authType)) {
            sendErrorMsg("\u8bc1\u4ef6\u7c7b\u578b\u4e3a\u7a7a");
            return;
        }
        //检验人脸识别头像（云端图片）
        if (TextUtils.isEmpty(cloudPath)) {
            sendErrorMsg("\u4eba\u8138\u8bc6\u522b\u5934\u50cf\u4e22\u5931");
            return;
        }
        //校验签名定位关键字
        if (TextUtils.isEmpty(signTitle)) {
            sendErrorMsg("\u7b7e\u540d\u5b9a\u4f4d\u5173\u952e\u5b57\u4e3a\u7a7a");
            return;
        }

        // The cache file name is the text after the last '/'. For cloudPath "img/2/face.png" this
        // gives the cache path plus "face.png". With no '/' at all, lastIndexOf returns -1 and the
        // whole string is used.
        LOG.d(TAG,"cloudPath is " + cloudPath);
        //根据云端头像url获取本地文件地址
        String localPath = Path.getCachePath() + cloudPath.substring(cloudPath.lastIndexOf("/")+1);

        LOG.d(TAG,"localPath is " + localPath);
        //检验本地图片文件是否存在
        if (FileUtils.isFileExist(localPath)) {
            // A cached portrait is reused and nothing is downloaded.
            LOG.d(TAG,"localPath is exist");
            convertLocalFileToByteStream(localPath);
        } else if (cloudPath.startsWith("https://")||cloudPath.startsWith("http://")){
            File file = new File(localPath);
            // enqueue is asynchronous, so both callbacks run on OkHttp worker threads rather than
            // the main thread. That is why toasts go through runOnUiThread and results go through
            // handler.
            ThreadPool.executeThread(() ->{
                Request request = new Request.Builder()
                        .url(cloudPath)
                        .build();
                // A new client is built for each download; its default timeouts apply.
                new OkHttpClient()
                        .newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                LOG.e(TAG, e.getMessage());
                                activity.runOnUiThread(()->Toast.makeText(activity,"\u5f71\u50cf\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25,\u8bf7\u91cd\u8bd5",Toast.LENGTH_LONG).show());
                                // Sending the error through handler keeps the callbackContext call
                                // on handler's thread.
                                sendErrorMsg("\u5f71\u50cf\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25");
                            }
                            @Override
                            public void onResponse(Call call, Response response) {
                                LOG.d(TAG,response.toString());
                                // An error status is no portrait: nothing is cached.
                                if (!response.isSuccessful()) {
                                    // Non-2xx responses take the same toast and error path as
                                    // network failures, and no file is written.
                                    onFailure(call, new IOException(response.toString()));
                                    return;
                                }
                                // Streams the body into localPath and replaces any partial file.
                                // Closing the sink explicitly before decoding makes sure all bytes
                                // have reached the file that convertLocalFileToByteStream reads.
                                try (Sink fileSink = Okio.sink(file); BufferedSink sink = Okio.buffer(fileSink)) {
                                    sink.writeAll(response.body().source());
                                    sink.close();
                                    //根据本地图片文件转数据流
                                    convertLocalFileToByteStream(localPath);
                                } catch (Exception e){
                                    // Covers write errors and decode failures raised inside
                                    // convertLocalFileToByteStream.
                                    LOG.e(TAG, e.getMessage());
                                    activity.runOnUiThread(()->Toast.makeText(activity,"\u5f71\u50cf\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5",Toast.LENGTH_LONG).show());
                                    sendErrorMsg("\u5f71\u50cf\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25");
                                }
                            }
                        });
            });
        } else {//文件不存在，且路径非http形式
            // A missing file with a non-URL path can never be fetched, so the request ends here.
            sendErrorMsg("\u56fe\u7247\u8bc1\u636e\u6dfb\u52a0\u6709\u8bef");
        }
    }
    /**
     * 发送错误的推送消息
     * @param errMsg 错误信息
     */
    private void sendErrorMsg(String errMsg){
        // what 0 marks an error; handler passes msg.obj to callbackContext.error.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = errMsg;
        handler.sendMessage(msg);
    }
    /**
     * 将文件路径下的文件读取转换成为byte流
     * @param localPath 本地图片文件路径
     */
    private void convertLocalFileToByteStream(String localPath) {
        // decodeFile returns null for a missing or undecodable file; a null evidenceData result is
        // reported as a bad image.
        Bitmap portraitBitmap = BitmapFactory.decodeFile(localPath);
        evidenceData = BitmapUtil.bitmapToByteArray(portraitBitmap, true);
        if(evidenceData == null) {
            LOG.d(TAG,"localPath img buffer is null");
            sendErrorMsg("\u56fe\u7247\u8bc1\u636e\u6dfb\u52a0\u6709\u8bef");
        } else {
            // Message 100 tells handler that the evidence is ready and the dialog can open.
            handler.sendEmptyMessage(100);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the plugin, so
     * both message kinds are handled there whatever thread posted them.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                // Checked again because evidenceData is a shared field that a later request may
                // have changed.
                if (evidenceData == null) {
                    callbackContext.error("\u56fe\u7247\u8bc1\u636e\u6dfb\u52a0\u6709\u8bef");
                } else {
                    // Request code 206 opens only the signature dialog; any other code starts with
                    // the comment dialog.
                    if (requestCode == 206) {
                        invokeSign(callbackContext, activity);
                    } else {
                        invokeComment(callbackContext, activity);
                    }
                }
            } else if (msg.what == 0) {
                callbackContext.error((String) msg.obj);
            }
        }
    };


    /**
     * Starts the signature-only flow. State is stored before the permission request because the
     * grant arrives later through onAfterApplyAllPermission. API 33 and above uses the separate
     * permission set. Below API 23, permissions are granted at install, so validation runs at
     * once.
     */
    private void gethandSign(CallbackContext callbackContext, Context context, String reqData) {
        LOG.d(TAG, reqData);
        this.callbackContext = callbackContext;
        this.reqData = reqData;
        activity = (MainActivity) context;
        requestCode = 206;
        if (Build.VERSION.SDK_INT >= 23) {
            permissionHelper = new PermissionHelper();
            activity.setPermissionHelper(permissionHelper, this);
            permissionHelper.requestPermission(activity, this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Permissions.PERMISSIONS_LOGIN_API33 : Permissions.PERMISSIONS_LOGIN, requestCode);
        } else {
            activity.setMaInterface(this);
            checkInputParams(reqData);
        }


    }

    /**
     * Same as gethandSign except for code 207, which makes handler open the comment dialog first
     * and then the signature dialog.
     */
    private void gethandComment(CallbackContext callbackContext, Context context, String reqData) {
        LOG.d(TAG, reqData);
        this.callbackContext = callbackContext;
        this.reqData = reqData;
        activity = (MainActivity) context;
        requestCode = 207;
        if (Build.VERSION.SDK_INT >= 23) {
            permissionHelper = new PermissionHelper();
            activity.setPermissionHelper(permissionHelper, this);
            permissionHelper.requestPermission(activity, this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Permissions.PERMISSIONS_LOGIN_API33 : Permissions.PERMISSIONS_LOGIN, requestCode);
        } else {
            activity.setMaInterface(this);
            checkInputParams(reqData);
        }
    }

    /**
     * Rebuilds the SDK for this request and opens comment dialog 0, matching the CommentObj index
     * used in initCommentApi. A nonzero code is reported to the callback.
     */
    private void invokeComment(CallbackContext callbackContext, Context context) {
        initCommentApi(callbackContext, context);
        if (null != mSignatureAPI) {
            // A result code of 0 means the dialog opened; the outcome then arrives through the
            // listener set in initCommentApi.
            apiResult = mSignatureAPI.showCommentDialog(0);
            if (apiResult != 0) {
                callbackContext.error("CA\u7b7e\u540dSDK\u5f39\u51fa\u6279\u6ce8\u6846\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + apiResult);
            }
        } else {
            initCommentApi(callbackContext, context);
            Toast.makeText(context, "\u8bf7\u91cd\u65b0\u70b9\u51fb\u7b7e\u5b57", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the SDK with initSignApi and opens signature dialog 0, matching the SignatureObj
     * index created there. A nonzero code is reported.
     */
    private void invokeSign(CallbackContext callbackContext, Context context) {
        initSignApi(callbackContext, context);
        if (null != mSignatureAPI) {
            apiResult = mSignatureAPI.showSignatureDialog(0);
            if (apiResult != 0) {
                callbackContext.error("CA\u7b7e\u540dSDK\u5f39\u51fa\u7b7e\u540d\u6846\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + apiResult);
            }
        } else {
            initSignApi(callbackContext, context);
            Toast.makeText(context, "\u8bf7\u91cd\u65b0\u70b9\u51fb\u7b7e\u540d", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化批注api
     *
     * @param callbackContext 回调
     * @param context 上下文
     */
    private void initCommentApi(CallbackContext callbackContext, Context context) {
        // 设置通用证书加密算法
        AnySignBuild.Default_Cert_EncAlg = "SM2";
        // 获取SignatureAPI
        LOG.e("Test", "----------new SignatureAPI----------");
        // A new SignatureAPI each time drops any objects or listeners added for an earlier
        // request; setChannel must succeed before the rest of the setup.
        mSignatureAPI = new SignatureAPI(context);
        // 设置渠道值,setChannel是签名必须要初始化成功的
        apiResult = mSignatureAPI.setChannel(CHANNEL_NO);
        LOG.d(TAG, "apiResult -- setChannel\uff1a" + apiResult);
        // Any nonzero channel result sends an error and stops the setup.
        if (apiResult == 0) {
            LOG.d(TAG, "apiResult -- setChannel\uff1a\u6210\u529f");
        } else {
            LOG.d(TAG, "apiResult -- setChannel\uff1a\u5931\u8d25");
            callbackContext.error("CA\u7b7e\u540dSDK\u521d\u59cb\u5316\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + apiResult);
            return;
        }
        // 设置源对象
        try {
            // The raw contract resource is the template in which the signature and comment fields
            // are located by keyword.
            InputStream inputStream = context.getResources().openRawResource(R.raw.contract);
            bTemplate = new byte[inputStream.available()];
            inputStream.read(bTemplate);
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage());
            callbackContext.error("\u8bfb\u53d6\u6a21\u677f\u6570\u636e\u9519\u8bef\uff1a " + e.getMessage());
            return;
        }
        // Only the result code is logged; a failure here does not stop the setup.
        apiResult = mSignatureAPI.setOrigialContent(new OriginalContent(11, bTemplate, "123123"));
        LOG.d(TAG, "apiResult -- setOrigialContent\uff1a" + apiResult);

        //--------------------------------签名域-----------------------------
        // 第一步：创建关键字定位规则
        SignRule signRule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
        // 第二步：设置规则
            signRule.setKWRule(new SignRule.KWRule(signTitle,
                SignRule.KWRule.SigAlignMethod.to_right_of_keyword,
                10,0,0));
        // 第三步：由规则创建签名对象
        Signer.SignerCardType signerCardType;
        // Identity card is the default; only authType "1" selects passport, and every other value,
        // including unknown ones, stays identity card.
        signerCardType = Signer.SignerCardType.TYPE_IDENTITY_CARD;
        if ("1".equals(authType)) { //1代表护照
            signerCardType = Signer.SignerCardType.TYPE_PASSPORT_CARD;
        }
        // Spaces are removed from the signer name, but the dialog title below uses the raw name.
        Signer signer = new Signer(name.replace(" ",""),authNo, signerCardType);
        // Index 0 is the value invokeSign and dealCommentResult pass to showSignatureDialog.
        SignatureObj signatureObj = new SignatureObj(0, signRule, signer);
        // 第四步：签名Obj配置参数
        signatureObj.Signer = signer;
        signatureObj.SignRule = signRule;
        // 签图高度
        signatureObj.single_height = 200;
        // 签图宽度
        signatureObj.single_width = 200;
        // 单次签名对话框高度
        signatureObj.single_dialog_height = 500;
        // 单次签名对话框宽度
        signatureObj.single_dialog_width = 600;
        // 是否采集笔迹
        signatureObj.enableSignatureRecording = true;
        // 是否在签名时进行签名结果鉴别
        signatureObj.isdistinguish = false;
        // 是否必须签名
        signatureObj.nessesary = true;
        // 签名对话框标题
        signatureObj.title = String.format("\u8bf7%s\u7b7e\u5b57", name);
        // 设置title字符串中指定字符串的颜色
        signatureObj.titleSpanFromOffset = 1;
        // The highlight offsets come from the raw name length, spaces included; for a
        // three-character name the span runs from offset 1 to 3.
        signatureObj.titleSpanToOffset = name.length();
        //TimeTag定义了时间戳的格式和放置位置
        if(TextUtils.equals(signTimeTag,"1")) {
            // Adds a timestamp below the signature image in the given format when signTimeTag is
            // exactly "1".
            signatureObj.TimeTag = new TimeTag(TimeTag.Position.below_sign_img, "yyyy-MM-dd HH:mm:ss");
        }

        // 将签名对象传入SignatureAPI
        apiResult = mSignatureAPI.addSignatureObj(signatureObj);
        LOG.d(TAG, "apiResult -- addSignatureObj\uff1a" + apiResult);

        //        -----------------------------------------批注域----------------------------
        // 第一步：创建关键字定位规则
        SignRule signRule_2 = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
        // 第二步：设置规则
        signRule_2.setKWRule(new SignRule.KWRule(COMMENT_KEYWORD,
                SignRule.KWRule.SigAlignMethod.below_keyword,
                20, 1, 1));
        // 第三步：由规则创建批注对象
        Signer signer_2 = new Signer(name.replace(" ",""),authNo, signerCardType);
        // Index 0 matches showCommentDialog(0). This comment reuses the signer's card type and is
        // anchored below COMMENT_KEYWORD rather than signTitle.
        CommentObj commentObj = new CommentObj(0, signRule_2, signer_2);
        // 第四步：批注的参数配置
        commentObj.mass_dlg_type = CommentInputType.Normal;
        commentObj.Signer = signer_2;
        commentObj.SignRule = signRule_2;
        // 设定需要显示在批注对话框中的文本
        commentObj.commitment = COMMENT_TEXT;
        // 设定一行文字的最大个数
        commentObj.mass_words_in_single_line = 20;
        // 设定每个批注文字区的高度
        commentObj.mass_word_height = 80;
        // 设定每个批注文字区的宽度
        commentObj.mass_word_width = 50;
        // 是否强制，必须手写
        commentObj.nessesary = false;
        //        输入框中文字大小
        commentObj.editBarTextSize = 16;
        //        输入框中文字颜色
        commentObj.editBarTextColor = Color.BLACK;
        //        输入框当前输入文字大小
        commentObj.currentEditBarTextSize = -2.0f;
        //        输入框当前输入文字颜色
        commentObj.currentEditBarTextColor = Color.RED;
        //        鉴别错误时的默认字符串
        commentObj.distinguishErrorText = "\u9519\u8bef";
        //        是否显示背景文字
        commentObj.isShowBgText = true;
        //        是否开始鉴别开关
        commentObj.isdistinguish = false;
        // 笔迹颜色
        commentObj.penColor = Color.BLACK;
        // 配置完毕，将批注对象传入SignatureAPI
        apiResult = mSignatureAPI.addCommentObj(commentObj);
        // Results of addSignatureObj and addCommentObj are only logged. The portrait evidence is
        // attached next, so evidenceData must already be set, which handler ensures before calling
        // here.
        LOG.d(TAG, "apiResult -- addCommentObj\uff1a" + apiResult);

        // 设置影像文件
        mSignatureAPI.addEvidence(0, 0, evidenceData, DataType.IMAGE_PNG);

        // 设置签名结果监听事件
        mSignatureAPI.setOnSignatureResultListener(new OnSignatureResultListener() {
            @Override
            public void onSignResult(SignResult result) {
                // A comment result saves the image and then opens the signature dialog; a
                // signature result completes the request.
                if (result.signType == SignatureType.SIGN_TYPE_COMMENT) {
                    dealCommentResult(context, result);

                } else if (result.signType == SignatureType.SIGN_TYPE_SIGN) {
                    dealSignResult(context, result);
                }
            }

            @Override
            public void onDismiss(int index, SignatureType signType) {
                LOG.d(TAG, "onDismiss index = " + index + " , signType=" + signType);
            }

            @Override
            public void onCancel(int index, SignatureType signType) {
                LOG.d(TAG, "onCancel index = " + index + " , signType=" + signType);
                // Cancelling either dialog ends the request with the error "cancel", even after a
                // comment image was saved.
                callbackContext.error("cancel");
            }
        });
    }

    /**
     * 处理批注结果
     *
     * @param result 批注结果
     */
    private void dealCommentResult(Context context, SignResult result) {
        // Names the comment image signPerson + "_comment_" + a 17-digit millisecond timestamp +
        // ".PNG", for example "P_comment_" followed by 17 digits.
        try {
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String nowTime = dataFormat.format(new Date());
            String fileName = signPerson + "_comment_" + nowTime + ".PNG";
            // saveBitmap recycles result.signature, so the bitmap cannot be used after this call.
            mCommentPicPath = saveBitmap(context, fileName, result.signature);
            if (TextUtils.isEmpty(mCommentPicPath)) {
                callbackContext.error("\u56fe\u7247\u8f6c\u6362\u6709\u8bef");
                LOG.e(TAG, "--------------------\u56fe\u7247\u8f6c\u6362\u6709\u8bef--------------");
                return;
            }

            //再显示签名框
            apiResult = mSignatureAPI.showSignatureDialog(0);
            if (apiResult != 0) {
                callbackContext.error("CA\u7b7e\u540dSDK\u5f39\u51fa\u7b7e\u540d\u6846\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + apiResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.d(TAG, "Exception", e);
            callbackContext.error("\u53d1\u751f\u4e86\u5f02\u5e38:" + e.getMessage());
            LOG.e(TAG, "--------------------\u53d1\u751f\u4e86\u5f02\u5e38--------------");
        }
    }

    /**
     * 处理签名结果
     * @param result 签名结果
     */
    private void dealSignResult(Context context, SignResult result) {
        // The sign request is cast to String and encoded with the platform default charset, which
        // is UTF-8 on Android.
        String reqHtmlStr = (String) mSignatureAPI.genSignRequest();
        byte[] reqHtmlBytes = reqHtmlStr.getBytes();
        File file = null;

        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String nowtime = dataFormat.format(new Date());
        // The text file name has no separator: signPerson, then the timestamp, then ".txt".
        String txtFileName = signPerson + nowtime + ".txt";
        try {
            // createFile returns null when a file of that name already exists, and then no request
            // text is written.
            file = createFile(txtFileName);
            if (file != null) {
                // 写入签名请求数据；写入失败时报错后仍继续保存签名图片
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    if(reqHtmlBytes != null) {
                        fos.write(reqHtmlBytes);
                    }
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.d(TAG, "Exception", e);
                    callbackContext.error("\u53d1\u751f\u4e86\u5f02\u5e38:" + e.getMessage());
                    LOG.e(TAG, "--------------------SignatureType.SIGN_TYPE_SIGN exception----------------");
                }
            }

            // Formats the date again, so the image timestamp can differ from the text file's by a
            // few milliseconds.
            String fileName = signPerson + "_sign_" + dataFormat.format(new Date()) + ".PNG";
            String picPath = saveBitmap(context, fileName, result.signature);
            if (TextUtils.isEmpty(picPath)) {
                callbackContext.error("\u56fe\u7247\u8f6c\u6362\u6709\u8bef");
            } else {
                // commentImagePath is "" in the sign-only flow and the saved comment image path in
                // the comment flow.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("commentImagePath", mCommentPicPath);
                jsonObject.put("imagePath", picPath);
                jsonObject.put("txtPath", file.getAbsolutePath());
                callbackContext.success(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.e(TAG, e.getMessage());
            callbackContext.error("\u53d1\u751f\u4e86\u5f02\u5e38:" + e.getMessage());
            LOG.e(TAG, "--------------------SignatureType.SIGN_TYPE_SIGN exception----------------");
        }
    }

    /**
     * 初始化签名api
     *
     * @param callbackContext 回调
     * @param context 上下文
     */
    private void initSignApi(CallbackContext callbackContext, Context context) {

        // Builds the SDK like initCommentApi with three differences: the comment object uses index
        // 1 and the signTitle keyword, its card type is always identity card, and the listener
        // acts only on signature results.
        AnySignBuild.Default_Cert_EncAlg = "SM2";
        mSignatureAPI = new SignatureAPI(context);
        LOG.e("Test", "----------new SignatureAPI----------");
        apiResult = mSignatureAPI.setChannel(CHANNEL_NO);
        LOG.d(TAG, "apiResult -- setChannel\uff1a" + apiResult);
        if (apiResult == 0) {
            LOG.d(TAG, "apiResult -- setChannel\uff1a\u6210\u529f");
        } else {
            LOG.d(TAG, "apiResult -- setChannel\uff1a\u5931\u8d25");
            callbackContext.error("CA\u7b7e\u540dSDK\u521d\u59cb\u5316\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + apiResult);
            return;
        }
        // 设置源对象
        try {
            InputStream inputStream = context.getResources().openRawResource(R.raw.contract);
            bTemplate = new byte[inputStream.available()];
            inputStream.read(bTemplate);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.e(TAG, "init Exception", e);
            callbackContext.error("\u8bfb\u53d6\u6a21\u677f\u6570\u636e\u9519\u8bef");
            return;
        }
        apiResult = mSignatureAPI.setOrigialContent(new OriginalContent(11, bTemplate, "123123"));
        LOG.d(TAG, "apiResult -- setOrigialContent\uff1a" + apiResult);

        //--------------------------------签名域-----------------------------
        // 第一步：创建关键字定位规则
        SignRule signRule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
        // 第二步：设置规则
            signRule.setKWRule(new SignRule.KWRule(
                signTitle,
                SignRule.KWRule.SigAlignMethod.to_right_of_keyword,
                10,0,0
        ));
        // 第三步：由规则创建签名对象
        Signer.SignerCardType signerCardType;
        // 默认是身份证
        signerCardType = Signer.SignerCardType.TYPE_IDENTITY_CARD;
        // authType "1" selects passport; every other value keeps identity card for the signer.
        if ("1".equals(authType)) { //1代表护照
            signerCardType = Signer.SignerCardType.TYPE_PASSPORT_CARD;
        }
        Signer signer = new Signer(name.replace(" ",""),authNo, signerCardType);
        SignatureObj signatureObj = new SignatureObj(0, signRule, signer);
        // 第四步：签名Obj配置参数
        signatureObj.Signer = signer;
        signatureObj.SignRule = signRule;
        // 签图高度
        signatureObj.single_height = 200;
        // 签图宽度
        signatureObj.single_width = 200;
        // 单次签名对话框高度
        signatureObj.single_dialog_height = 500;
        // 单次签名对话框宽度
        signatureObj.single_dialog_width = 600;
        // 签名对话框标题
        signatureObj.title = String.format("\u8bf7%s\u7b7e\u5b57", name);

        // 设置title字符串中指定字符串的颜色
        signatureObj.titleSpanFromOffset = 1;
        signatureObj.titleSpanToOffset = name.length();
        //TimeTag定义了时间戳的格式和放置位置
        if(TextUtils.equals(signTimeTag,"1")) {
            signatureObj.TimeTag = new TimeTag(TimeTag.Position.below_sign_img, "yyyy-MM-dd HH:mm:ss");
        }

        // 将签名对象传入SignatureAPI
        apiResult = mSignatureAPI.addSignatureObj(signatureObj);
        LOG.d(TAG, "apiResult -- addSignatureObj\uff1a" + apiResult);

//        -----------------------------------------批注域----------------------------
        // 第一步：创建关键字定位规则
        SignRule signRule_2 = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
        // 第二步：设置规则
        signRule_2.setKWRule(new SignRule.KWRule(
                signTitle,
                SignRule.KWRule.SigAlignMethod.to_right_of_keyword,
                10, 1, 1));
        // 第三步：由规则创建批注对象
        Signer.SignerCardType signerCardType2 = Signer.SignerCardType.TYPE_IDENTITY_CARD;
        Signer signer_2 = new Signer(name.replace(" ",""),authNo, signerCardType2);
        // Index 1 is never shown in this flow, because invokeSign opens only dialog 0 and the
        // listener ignores comment results.
        CommentObj commentObj = new CommentObj(1, signRule_2, signer_2);
        // 第四步：批注的参数配置
        commentObj.Signer = signer_2;
        commentObj.SignRule = signRule_2;
        // 设定需要显示在批注对话框中的文本
        commentObj.commitment = "\u672c\u4eba\u5df2\u540c\u610f\u76f8\u5173\u6761\u6b3e\uff0c\u613f\u610f\u7b7e\u7f72\u6587\u6863";
        // 设定一行文字的最大个数
        commentObj.mass_words_in_single_line = 4;
        // 设定每个批注文字区的高度
        commentObj.mass_word_height = 50;
        // 设定每个批注文字区的宽度
        commentObj.mass_word_width = 50;
        // 是否强制，必须手写
        commentObj.nessesary = false;

        // 配置完毕，将批注对象传入SignatureAPI
        apiResult = mSignatureAPI.addCommentObj(commentObj);
        LOG.d(TAG, "apiResult -- addCommentObj\uff1a" + apiResult);

        //          设置影像文件
        mSignatureAPI.addEvidence(0, 0, evidenceData, DataType.IMAGE_PNG);

        // 设置签名结果监听事件
        mSignatureAPI.setOnSignatureResultListener(new OnSignatureResultListener() {
            @Override
            public void onSignResult(SignResult result) {
                if (result.signType == SignatureType.SIGN_TYPE_SIGN) {
                    // Cleared so that dealSignResult does not report a comment image left from an
                    // earlier comment request.
                    mCommentPicPath = "";
                    dealSignResult(context, result);
                }
            }

            @Override
            public void onDismiss(int index, SignatureType signType) {
                LOG.d(TAG, "onDismiss , index = " + index + " , signType=" + signType);
            }

            @Override
            public void onCancel(int index, SignatureType signType) {
                // Cancelling the signature dialog ends the request with the error "cancel".
                callbackContext.error("cancel");
                LOG.d(TAG, "onCancel , index = " + index + " , signType=" + signType);
            }
        });
    }

    /**
     * 保存图片,生成图片文件
     * @param bitmap 图片
     * @return 图片文件路径，失败时为空字符串
     */
    public String saveBitmap(Context context, String fileName, Bitmap bitmap) {
        // The file name is built from signPerson in the request data, so it
        // can hold path separators or "..".
        File file = new File(root_path, fileName);
        // Names that resolve outside root_path, or whose canonical path cannot be resolved, return
        // "" and no file is written.
        try {
            if (!isUnderRoot(file)) {
                return "";
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // try-with-resources closes the stream even if compress throws. After a successful save
        // the bitmap is recycled, so callers must not reuse it.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            bitmap.recycle();
            // An empty string signals failure to both callers, which check it with
            // TextUtils.isEmpty.
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 创建文件路径
     *
     * @param fileName 文件名
     * @return 新建的文件，文件已存在时为null
     * @throws IOException
     */
    private File createFile(String fileName) throws IOException {
        // Creates the directory on first use; the mkdirs result is not checked, so a failure shows
        // up later as an IOException from createNewFile.
        File rootDirFile = new File(root_path);
        if (!rootDirFile.exists()) {
            rootDirFile.mkdirs();
        }
        File file = new File(root_path, fileName);
        // The IOException is caught by dealSignResult, which sends it to the callback as an error.
        if (!isUnderRoot(file)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        // createNewFile returns false when the file already exists, which becomes the null return.
        boolean result = file.createNewFile();
        return result ? file : null;
    }

    /**
     * Canonicalizes the file and walks up from its parent, returning true if any ancestor equals
     * the root. With root "/c", the name "sub/x.png" passes through "/c/sub" to "/c", while
     * "../x.png" has parent "/" and fails. A name that resolves to the root itself also fails.
     */
    private boolean isUnderRoot(File file) throws IOException {
        // Resolving root_path plus "." canonically removes trailing separators and dot segments,
        // so equals compares like with like.
        File base = new File(root_path, ".").getCanonicalFile();
        for (File f = file.getCanonicalFile().getParentFile(); f != null; f = f.getParentFile()) {
            if (f.equals(base)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Description:Bitmap转为 Base64 字符串
     *
     * @param bitmap 图片
     * @return Base64 字符串
     */
    private String transferToBase64Type(Bitmap bitmap) {
        // Returns null for a null bitmap or when the stream throws. Android ignores the quality
        // argument for PNG, so the output is lossless. Base64.DEFAULT inserts line breaks every 76
        // characters.
        String base64 = null;
        if (bitmap != null) {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                // 质量压缩到原来的 90%
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                base64 = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return base64;
    }

    /**
     * Shows the bitmap in an unstyled dialog on a white background. It needs activity to be set
     * and must run on the main thread, as with any view code.
     */
    private void showImgPreviewDlg(Bitmap bitmap) {
        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundColor(Color.WHITE);
        imageView.setImageBitmap(bitmap);
        new AlertDialog.Builder(activity)
                .setView(imageView)
                .show();
    }

}
