/*
 * Recognizes a bank card and returns its fields as JSON through a Cordova CallbackContext, using
 * one of two engines chosen by the params string. "0" launches the ScanCamera activity; any other
 * value uses OcrSDKKit after fetching temporary credentials. getOCRBankCard finishes earlier scan
 * activities, asks for camera permissions on API 23+ and resumes in onAfterApplyAllPermission with
 * code 102. The ScanCamera result returns through onActivityResult under the same code. Both paths
 * build objects with bank, card, image-path, serviceSystem and verifyTerminal fields, and failures
 * become error callbacks with either a message or a structured error object.
 */
package com.brileza.android.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.R;
import cn.zendatec.a.utils.FileUtils;

import com.brileza.android.constants.Permissions;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.listener.TmpTokenListener;
import com.brileza.android.util.BitmapUtil;
import com.brileza.android.util.CommonUtil;
import com.brileza.android.util.FileUtil;
import com.brileza.android.util.PermissionHelper;
import com.brileza.android.util.SystemUtils;
import com.kernal.bankcard.camera.ScanCamera;
import com.kernal.bankcard.utils.AppManager;
import com.kernal.bankcard.utils.Devcode;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.ISDKKitResultListener;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.entity.OcrProcessResult;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>银行卡OCR识别</p>
 */
public class MAOCRBankCard implements MaInterface {
    private MainActivity mainActivity;
    /**
     * Holds the callback of the latest getOCRBankCard call; the SDK listeners and onActivityResult
     * all answer this one.
     */
    private CallbackContext callbackContext;
    private static final String TAG = "Test MAOCRBankCard";
    private String devcode = Devcode.devCode;
    /**
     * Defaults to "1" until getOCRBankCard overwrites it; any value other than "0" selects the
     * OcrSDKKit path.
     */
    private String serviceSystem = "1";
    // 质量不合格阀值
    private int qualityThreshold = 70;

    /**
     * 获取银行卡OCR识别
     *
     * @param callbackContext
     * @param context
     * @param params
     */
    private void getOCRBankCard(CallbackContext callbackContext, Context context, String params) {
        mainActivity = (MainActivity) context;
        this.callbackContext = callbackContext;
        // The whole params string acts as the engine selector; for example "0" picks ScanCamera,
        // while null or a JSON string falls to the OcrSDKKit path, because TextUtils.equals only
        // matches exactly "0".
        this.serviceSystem = params;
        // 结束上次的Activity
        AppManager.getAppManager().finishAllActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper permissionHelper = new PermissionHelper();
            mainActivity.setPermissionHelper(permissionHelper, this);
            String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = Permissions.PERMISSIONS_CAMERA_API33;
            } else {
                permissions = Permissions.PERMISSIONS_CAMERA;
            }
            // Permission code 102 shares its value with the ScanCamera activity request, but the
            // two arrive through different callbacks.
            permissionHelper.requestPermission(mainActivity, this, permissions, 102);
        } else {
            mainActivity.setMaInterface(this);
            startBankCardOcr();
        }
    }

    /**
     * 开始获取银行卡OCR
     */
    private void startBankCardOcr() {
        if (TextUtils.equals(serviceSystem, "0")) {
            // 使用微通的sdk识别
            openCamera();
        } else {
            // 使用腾讯ocr-sdk
            startTencentBankCardOcr();
        }
    }

    /**
     * 启用银行卡ocr sdk
     */
    private void startTencentBankCardOcr() {
        // 启用银行卡ocr sdk
        CommonUtil.doUpdateTmpToken(new TmpTokenListener() {
            @Override
            public void onSuccess(String tmpSecretId, String tmpSecretKey, String expiredTime) {
                // The temporary id, key and expiry are handed to the SDK before every scan; if
                // fetching the token fails, onError runs instead and no scan starts.
                OcrSDKKit.getInstance().updateFederationToken(tmpSecretId, tmpSecretKey, expiredTime);
                // 开始检测OCR
                CustomConfigUi customConfigUi = new CustomConfigUi();
                // 去除相册按钮
                customConfigUi.setRemoveAlbum(true);
                // 展示标题栏
                customConfigUi.setShowTitleBar(true);
                // 设置设备的拍摄界面方式。true，横屏，false，竖屏
                customConfigUi.setLandscape(true);
                // 自定义文字，TitleBar的文字。
                customConfigUi.setTitleBarText("银行卡识别");
                // 设置标题栏的颜色
                customConfigUi.setTitleColor(ContextCompat.getColor(mainActivity, R.color.main_theme_color));
                // 自定义文字，检测错误弹框的提醒文字。
                customConfigUi.setRemindDialogText("未能识别证件，是否切换模式拍照上传？");
                // The result arrives asynchronously, and each branch of the listener answers
                // callbackContext exactly once.
                OcrSDKKit.getInstance().startProcessOcr(mainActivity, OcrType.BankCardOCR, customConfigUi, new ISDKKitResultListener() {
                    @Override
                    public void onProcessSucceed(String response, OcrProcessResult ocrProcessResult) {
                        Log.d(TAG, "response is " + response + " , srcBase64Image is " + ocrProcessResult.getImageBase64Str() + " , requestId is " + ocrProcessResult.getRequestId());
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            // QualityValue is checked only when present and non-null; for example,
                            // 65 is below the threshold of 70 and fails as blurry, while 70 or a
                            // missing value goes on to parsing.
                            if (responseObj.has("QualityValue") && !responseObj.isNull("QualityValue")) {
                                int qualityValue = responseObj.getInt("QualityValue");
                                if (qualityValue < qualityThreshold) {
                                    callbackContext.error("识别后的证件照片较模糊，请重试！");
                                    return;
                                }
                            }
                            // Any exception from parsing, decoding or saving images is caught
                            // below and returned as its message.
                            JSONObject result = parseBankCardOcrResult(response, ocrProcessResult.getImageBase64Str());
                            callbackContext.success(result);
                        } catch (Exception e) {
                            callbackContext.error(e.getMessage());
                        }
                    }

                    @Override
                    public void onProcessFailed(String errorCode, String errorMsg, OcrProcessResult ocrProcessResult) {
                        try {
                            // The error object carries the SDK's request id along with its code
                            // and message.
                            JSONObject errorMsgObj = formatTencentOcrError(errorCode, errorMsg, ocrProcessResult.getRequestId());
                            callbackContext.error(errorMsgObj);
                        } catch (JSONException e) {
                            callbackContext.error(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onError(int error, String message) {
                try {
                    // Token failures have no request id, so an empty string is sent.
                    JSONObject errorMsgObj = formatTencentOcrError(String.valueOf(error), message, "");
                    callbackContext.error(errorMsgObj);
                } catch (JSONException e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    /**
     * BankInfo is required, since getString throws when it is absent; the other card fields fall
     * back to an empty string through optString.
     */
    private JSONObject parseBankCardOcrResult(String response, String srcBase64Image) throws Exception {
        JSONObject responseObj = new JSONObject(response);
        String bankInfo = responseObj.getString("BankInfo");
        JSONObject info = new JSONObject();
        // 银行信息，格式为 "银行名称(银行代码)"
        int start = bankInfo.indexOf("(");
        String bankName = "";
        String bankCode = "";
        // Example: "Bank X(01020000)" gives bankName "Bank X" and bankCode "01020000"; without "("
        // both stay empty.
        if (start != -1) {
            bankName = bankInfo.substring(0, start);
        }
        if (start != -1) {
            bankCode = bankInfo.substring(start).replace("(", "").replace(")", "");
        }
        info.put("bankName", bankName);
        info.put("bankCode", bankCode);
        // 银行卡类型
        info.put("cardType", responseObj.optString("CardType"));
        // 卡名称
        info.put("cardName", responseObj.optString("CardName"));
        // 卡号
        info.put("cardNumber", responseObj.optString("CardNo"));
        // 有效期
        info.put("expiryDate", responseObj.optString("ValidDate"));
        String cutBase64Image = responseObj.optString("BorderCutImage");
        // 图片路径
        String imagePath = CommonUtil.getOcrCutImagePath();
        // The full image is always saved to this path first, so that it can serve as the fallback
        // imagePath below.
        String srcImagePath = CommonUtil.getOcrFullImagePath();
        // 保存原图
        FileUtil.saveBitmapFile(BitmapUtil.base64ToBitmap(srcBase64Image), srcImagePath);
        Log.d(TAG, "srcImagePath is " + srcImagePath + " , imagePath is " + imagePath);
        if (!TextUtils.isEmpty(cutBase64Image)) {
            Log.d(TAG, "cutImage is " + cutBase64Image);
            Bitmap bitmap = BitmapUtil.base64ToBitmap(cutBase64Image);
            // A cut image that does not decode (null bitmap) is replaced by the full image path.
            if (bitmap != null) {
                // 保存切割之后的图片
                FileUtil.saveBitmapFile(bitmap, imagePath);
                info.put("imagePath", imagePath);
            } else {
                // 切边后的图片解析出来格式错误，则使用原图
                info.put("imagePath", srcImagePath);
            }
        } else {
            // 传原图
            info.put("imagePath", srcImagePath);
        }
        // 原始图片路径
        info.put("srcImagePath", srcImagePath);
        // OCR服务系统
        // TencentSDK标识使用腾讯SDK识别 WintoneSDK标识使用微通SDK识别
        info.put("serviceSystem", "TencentSDK");
        // 验证端
        info.put("verifyTerminal", SystemUtils.getTerminal());
        // 请求编号(从腾讯获取的)
        info.put("requestId", responseObj.optString("RequestId"));
        return info;
    }

    /**
     * 格式化腾讯SDK的错误信息
     *
     * @param errorCode
     * @param errorMsg
     * @param requestId
     * @return
     * @throws JSONException
     */
    private JSONObject formatTencentOcrError(String errorCode, String errorMsg, String requestId) throws JSONException {
        // Error objects use the same serviceSystem and verifyTerminal fields as a success result,
        // so callers can tell which path failed.
        JSONObject errorMsgObj = new JSONObject();
        // 错误码
        errorMsgObj.put("errorCode", errorCode);
        // 错误信息
        errorMsgObj.put("errorMessage", errorMsg);
        // 请求编号
        errorMsgObj.put("requestId", requestId);
        // 服务系统标识 TencentSDK标识使用腾讯SDK识别 WintoneSDK标识使用微通SDK识别
        errorMsgObj.put("serviceSystem", "TencentSDK");
        // 验证端
        errorMsgObj.put("verifyTerminal", SystemUtils.getTerminal());
        return errorMsgObj;
    }

    /**
     * 启动微通SDK 银行卡OCR识别
     */
    private void openCamera() {
        // ScanCamera receives the devcode extra, and its result comes back to onActivityResult
        // under request code 102.
        Intent intent = new Intent(mainActivity, ScanCamera.class);
        intent.putExtra("devcode", devcode);
        mainActivity.startActivityForResult(intent, 102);
    }

    @Override
    public void onAfterApplyAllPermission(int requestCode) {
        // Only code 102 resumes, and the engine is chosen again from serviceSystem at this point.
        if (requestCode == 102) {
            startBankCardOcr();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 银行卡OCR拍照回调
            case 102:
                // This branch reads the recognized fields from the extras; 0x000085 and 0x000086
                // are handled below, and any other result code sends no reply.
                if (resultCode == 0x000084) {
                    try {
                        // Extra keys are case-sensitive, so the mixed-case names read here must
                        // match exactly.
                        String cardTypeStr = data.getStringExtra("cardType");
                        String bankName = data.getStringExtra("bankName");
                        String cardDate = data.getStringExtra("CardDate");
                        String bankCode = data.getStringExtra("bankCode");
                        String cardName = data.getStringExtra("cardName");
                        String cardNum = data.getStringExtra("CardNum");
                        String picFull = data.getStringExtra("PicFull");
                        // 原始图片Url
                        String srcImageUrl = data.getStringExtra("srcImageUrl");
                        JSONObject jsonObject = new JSONObject();
                        // 卡类型
                        jsonObject.put("cardType", cardTypeStr);
                        // 银行名称
                        jsonObject.put("bankName", bankName);
                        // 有效期
                        jsonObject.put("expiryDate", cardDate);
                        // 银行代码
                        jsonObject.put("bankCode", bankCode);
                        // 卡名称
                        jsonObject.put("cardName", cardName);
                        // 银行卡号
                        jsonObject.put("cardNumber", cardNum);
                        // 银行卡照片
                        jsonObject.put("imagePath", picFull);
                        // 原始图片路径
                        if (FileUtils.isFileExist(srcImageUrl)) {
                            // Used only when a file exists at srcImageUrl; otherwise srcImagePath
                            // repeats picFull.
                            jsonObject.put("srcImagePath", srcImageUrl);
                        } else {
                            // 默认使用识别之后的银行卡照片
                            jsonObject.put("srcImagePath", picFull);
                        }
                        // OCR服务系统 TencentSDK标识使用腾讯SDK识别 WintoneSDK标识使用微通SDK识别
                        jsonObject.put("serviceSystem", "WintoneSDK");
                        // 验证端
                        jsonObject.put("verifyTerminal", SystemUtils.getTerminal());
                        //  默认为成功
                        jsonObject.put("returnCode", "0");
                        // Without a stored callback the built result is dropped.
                        if (callbackContext != null) {
                            callbackContext.success(jsonObject);
                        }
                    } catch (JSONException e) {
                        // A JSONException here is only printed, and the caller receives no reply.
                        e.printStackTrace();
                    }
                } else if (resultCode == 0x000085) {
                    // 识别异常
                    String exception = data.getStringExtra("exception");
                    if (callbackContext != null) {
                        callbackContext.error(exception);
                    }
                } else if (resultCode == 0x000086) {
                    // 取消扫描
                    if (callbackContext != null) {
                        callbackContext.error("");
                    }
                }
                break;
            // 授权回调
            case 0x0000c8:
                // Request code 0x0000c8 answers with a fixed message whatever the resultCode.
                callbackContext.error("权限设置返回");
                break;
        }
    }
}
