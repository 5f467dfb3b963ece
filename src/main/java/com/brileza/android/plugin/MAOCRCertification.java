/*
 * Runs identity-document OCR for a Cordova call and returns a JSON result or error to the web
 * side, choosing between the Tencent OCR SDK and the CardsCameraActivity recognizer.
 * getCertification stores the activity, callback and request JSON in fields. It then either
 * requests camera permissions, which are answered through onAfterApplyAllPermission, or starts
 * directly. startOcrProcess reads serviceSystem and certType to pick the engine. The Tencent path
 * fetches a temporary token, checks image quality and builds its reply in parseIDCardOcrResult,
 * while the other path launches an activity whose result comes back through onActivityResult and
 * putCertificationInfo.
 */
package com.brileza.android.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import cn.zendatec.a.MainActivity;
import cn.zendatec.a.R;

import com.brileza.android.constants.Permissions;
import com.brileza.android.listener.MaInterface;
import com.brileza.android.listener.TmpTokenListener;
import com.brileza.android.util.BitmapUtil;
import com.brileza.android.util.CommonUtil;
import com.brileza.android.util.DateUtils;
import com.brileza.android.util.FileUtil;
import com.brileza.android.util.PermissionHelper;
import com.brileza.android.util.SystemUtils;
import com.kernal.passportreader.sdk.CardsCameraActivity;
import com.kernal.passportreader.sdk.utils.Devcode;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.ISdkOcrEntityResultListener;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.entity.IdCardOcrResult;
import com.tencent.ocr.sdk.entity.OcrProcessResult;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the MaInterface that MainActivity calls back with activity results and permission
 * outcomes. Each getCertification call overwrites the fields, so one instance tracks a single
 * recognition at a time.
 */
public class MAOCRCertification implements MaInterface {

    private static final String TAG = "Test MAOCRCertification";
    /**
     * Set by getCertification and read later from asynchronous callbacks, so getCertification must
     * run before startOcrProcess or onActivityResult can use them.
     */
    private MainActivity mainActivity;
    private CallbackContext callbackContext;
    private String jsonString;

    private String devcode = Devcode.devcode;

    /**
     * String form of certType, kept so onActivityResult can still tell which document was scanned
     * after the camera activity returns.
     */
    private String cardType;

    /**
     * 识别的最小质量阈值，识别到的质量低于该值时识别失败。
     */
    private int qualityThreshold = 70;

    /**
     * 证件中边框涂抹检测的阈值，检测到的边框涂抹可能性值高于该阈值时识别失败。
     */
    private int borderThreshold = 30;

    String[][] certTypes = {
            { "机读码", "3000" },
            { "TD-1型机读旅行证件", "2009" },
            { "护照", "13" },
            { "居民身份证", "2" },
            { "临时身份证", "4" },
            { "往来港澳通行证2005版", "9" },
            { "港澳台居民居住证-照片页", "31" },
            { "港澳台居民居住证-签发机关页", "32" },
            { "外国人永久居留身份证", "33" },
            { "大陆居民往来台湾通行证1992版", "11" },
            { "往来台湾通行证2017版-照片页", "29" },
            { "签证", "12" },
            { "往来港澳通行证2014版", "22" },
            { "机动车驾驶证（中国）", "5" },
            { "机动车驾驶证副页（中国）", "28" },
            { "机动车行驶证（中国）", "6" },
            { "机动车行驶证副页（中国）", "30" },
            { "厦门社会保障卡", "1039" },
            { "福建社会保障卡", "1041" },
            { "香港居民身份证2003版（照片页）", "1001", "1" },
            { "香港居民身份证2018版（照片页）", "1001", "2" },
            { "户口本", "16" },
            { "港澳居民来往内地通行证(照片页)", "14" },
            { "港澳居民来往内地通行证(机读码页)", "15" },
            { "澳门居民身份证（照片页）", "1005" },
            { "深圳居住证", "1013" },
            { "台湾居民往来大陆通行证1992版（照片页）", "10" },
            { "台湾居民往来大陆通行证2015版(照片页)", "25" },
            { "台湾居民往来大陆通行证2015版(机读码页)", "26" },
            { "台湾国民身份证(照片页)", "1031" },
            { "台湾国民身份证(条码页)", "1032" },
            { "中国军官证1998版", "7" },
            { "台湾全民健康保险卡", "1030" },
            { "马来西亚身份证（照片页）", "2001" },
            { "新加坡身份证", "2004" },
            { "新西兰驾驶证", "2003" },
            { "加利福尼亚驾驶证", "2002" },
            { "印度尼西亚居民身份证-KEPT", "2010", "1" },
            { "印度尼西亚居民身份证-KPT", "2010", "2" },
            { "泰国国民身份证", "2011" },
            { "北京社保卡", "1021" },
            { "泰国驾驶证", "2012", "1" },
            { "泰国驾驶证-私家车", "2012", "2" },
            { "墨西哥选民证AB", "2013", "1" },
            { "墨西哥选民证C", "2013", "2" },
            { "墨西哥选民证DE", "2013", "3" },
            { "墨西哥选民证背面ABC", "2014" },
            { "马来西亚驾照", "2021" },
            { "新加坡驾驶证", "2031" },
            { "印度尼西亚驾驶证", "2041" },
            { "日本驾照", "2051" },
            { "菲律宾身份证", "2022" }
    };
    /**
     * @param jsonString {“certType”:"2"}
     *                   2：身份证正面 3：身份证反面
     */
    private void getCertification(CallbackContext callbackContext, Context context, String jsonString) {
        // The cast requires the context to be MainActivity, whose permission and result hooks are
        // used below.
        this.mainActivity = (MainActivity) context;
        this.callbackContext = callbackContext;
        this.jsonString = jsonString;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper permissionHelper = new PermissionHelper();
            //设置接口回调对象
            mainActivity.setPermissionHelper(permissionHelper, this);
            // Request code 210 is the value onAfterApplyAllPermission checks before starting OCR;
            // API 33 and up use a separate camera permission set.
            permissionHelper.requestPermission(mainActivity,
                    this, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? Permissions.PERMISSIONS_CAMERA_API33
                            :
                            Permissions.PERMISSIONS_CAMERA, 210);
        } else {
            // Without runtime permissions there is no permission callback, but the activity still
            // needs this object registered so it forwards onActivityResult here.
            mainActivity.setMaInterface(this);
            startOcrProcess();
        }
    }

    /*启动文通方式的OCR识别*/
    private void startWenTongOcrProcess(int certType, int nFlag) {
        Intent intent = new Intent(mainActivity, CardsCameraActivity.class);
        // nMainID carries certType unchanged, nSubID is always 0 here, and nFlag comes from
        // startOcrProcess.
        intent.putExtra("nMainID", certType);
        intent.putExtra("nSubID", 0);
        intent.putExtra("nFlag", nFlag);
        // Request code 101 is the one onActivityResult handles; the recognition result arrives
        // there, not here.
        mainActivity.startActivityForResult(intent, 101);
    }

    /*启动腾讯云方式的OCR识别*/
    private void startTencentCloudOcrProcess(int certType) {
        // Credentials are fetched first, and the Tencent SDK is started only inside onSuccess
        // after updateFederationToken installs them, so no recognition runs without a token.
        CommonUtil.doUpdateTmpToken(new TmpTokenListener() {
            @Override
            public void onSuccess(String secretID, String secretKey, String token) {
                OcrSDKKit.getInstance().updateFederationToken(secretID, secretKey, token);
                // 通用样式配置类
                CustomConfigUi customConfigUi = new CustomConfigUi();
                // 是否强制横屏
                customConfigUi.setLandscape(true);
                customConfigUi.setRemoveAlbum(true);
                // 是否显示顶部栏
                customConfigUi.setShowTitleBar(true);
                // 顶部栏标题文字
                customConfigUi.setTitleBarText("身份证识别");
                // 设置顶部栏标题颜色
                customConfigUi.setTitleColor(ContextCompat.getColor(mainActivity, R.color.main_theme_color));
                customConfigUi.setRemindDialogText("未能识别证件，是否切换模式拍照上传？");

                // Only certType 2 or 3 reaches this method, so 2 selects the front and 3 the back.
                OcrType ocrType = certType == 2 ? OcrType.IDCardOCR_FRONT : OcrType.IDCardOCR_BACK;
                OcrSDKKit.getInstance().startProcessOcrResultEntity(mainActivity, ocrType, customConfigUi, IdCardOcrResult.class,
                        new ISdkOcrEntityResultListener<IdCardOcrResult>() {
                            @Override
                            public void onProcessSucceed(IdCardOcrResult ocrEntity, OcrProcessResult processResult) {
                                Log.d(TAG, ocrEntity.toString());
                                try {
                                    // 先检测质量，模糊不给成功
                                    JSONObject advancedJsonObject = new JSONObject(ocrEntity.advancedInfo);
                                    // A missing key skips its check rather than failing it.
                                    // Example: Quality 65 is below 70 and is rejected;
                                    // BorderCodeValue 40 exceeds 30 and is rejected; Quality 70
                                    // with BorderCodeValue 30 passes both.
                                    if (advancedJsonObject.has("Quality") && advancedJsonObject.getInt("Quality") < qualityThreshold) {
                                        callbackContext.error("识别后的证件照片较模糊，请重试！");
                                        return;
                                    }
                                    // 检测边框涂抹，遮挡不给成功
                                    if (advancedJsonObject.has("BorderCodeValue") && advancedJsonObject.getInt("BorderCodeValue") > borderThreshold) {
                                        callbackContext.error("识别后的证件照片被遮挡，请重试！");
                                        return;
                                    }

                                    // The full captured image is saved and its path added after
                                    // field mapping, so this reply carries srcImagePath alongside
                                    // the crop and head paths.
                                    JSONObject jsonObject = parseIDCardOcrResult(ocrEntity);
                                    String srcImagePath = CommonUtil.getOcrFullImagePath();
                                    FileUtil.saveBitmapFile(BitmapUtil.base64ToBitmap(processResult.getImageBase64Str()), srcImagePath);
                                    jsonObject.put("srcImagePath", srcImagePath);
                                    callbackContext.success(jsonObject);
                                    Log.d(TAG, jsonObject.toString());
                                } catch (Exception e) {
                                    // Any failure in parsing, date conversion or saving becomes a
                                    // plain-message error rather than a JSON error object.
                                    callbackContext.error(e.getMessage());
                                }
                            }

                            @Override
                            public void onProcessFailed(String errorCode, String errorMsg, OcrProcessResult processResult) {
                                try {
                                    // The SDK request id is included so a failed call can be
                                    // matched to its server request.
                                    callbackContext.error(formatTencentOcrError(errorCode, errorMsg, processResult.getRequestId()));
                                } catch (JSONException e) {
                                    callbackContext.error(e.getMessage());
                                }
                            }
                        });
            }

            // Token retrieval failed, so no OCR request was made and requestId is sent empty.
            @Override public void onError(int errorCode, String errorMsg) {
                //获取临时密钥失败
                try {
                    callbackContext.error(formatTencentOcrError(String.valueOf(errorCode), errorMsg, ""));
                } catch (JSONException e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    /*将腾讯云返回的JSON数据转换为文通OCR的格式*/
    private JSONObject parseIDCardOcrResult(IdCardOcrResult ocrEntity) throws Exception {
        // Recognized fields are copied as returned; only the date fields pass through DateUtils.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ID", ocrEntity.idNum);
        jsonObject.put("address", ocrEntity.address);
        // 出生日期格式转换
        jsonObject.put("birthday", TextUtils.isEmpty(ocrEntity.birth) ? "" : DateUtils.tencentOCRBirthDayConvert(ocrEntity.birth));
        jsonObject.put("nation", ocrEntity.nation);
        jsonObject.put("name", ocrEntity.name);
        jsonObject.put("sex", ocrEntity.sex);
        jsonObject.put("signOffice", ocrEntity.authority);

        /*
         *  其他参数
         *  signData, 签发开始时间，
         *  validDeadline, 签发结束时间，
         */
        jsonObject.put("validDuration", TextUtils.isEmpty(ocrEntity.validDate) ? "" : DateUtils.tencentOCRDurationConvert(ocrEntity.validDate));
        // One validDate string feeds three converters for the whole period, its start and its end,
        // and each yields "" when validDate is empty.
        jsonObject.put("signData", TextUtils.isEmpty(ocrEntity.validDate) ? "" : DateUtils.tencentOCRDurationBeginConvert(ocrEntity.validDate));
        jsonObject.put("validDeadline", TextUtils.isEmpty(ocrEntity.validDate) ? "" : DateUtils.tencentOCRDurationEndConvert(ocrEntity.validDate));

        // 保存并解析advancedInfo字段, 裁图和人头图
        JSONObject advancedJsonObject = new JSONObject(ocrEntity.advancedInfo);
        // 保存裁图
        String cropImagePath = CommonUtil.getOcrCutImagePath();
        String headImagePath = CommonUtil.getOcrHeadImagePath();
        // An image is written only when its base64 text is non-empty. Without one, the matching
        // path key below holds "", so callers should not assume a file exists.
        boolean cutHasImage = !TextUtils.isEmpty(advancedJsonObject.optString("IdCard"));
        if (cutHasImage) {
            FileUtil.saveBitmapFile(BitmapUtil.base64ToBitmap(advancedJsonObject.optString("IdCard")), cropImagePath);
        }
        // 保存人头像
        boolean headHasImage = !TextUtils.isEmpty(advancedJsonObject.optString("Portrait"));
        if (headHasImage) {
            FileUtil.saveBitmapFile(BitmapUtil.base64ToBitmap(advancedJsonObject.optString("Portrait")), headImagePath);
        }
        jsonObject.put("cropImagePath", cutHasImage ? cropImagePath : "");
        jsonObject.put("headImagePath", headHasImage ? headImagePath : "");

        // 平台标识
        jsonObject.put("serviceSystem", "TencentSDK");
        // serviceSystem and verifyTerminal let the web side tell which engine and device produced
        // the reply.
        jsonObject.put("verifyTerminal", SystemUtils.getTerminal());
        jsonObject.put("requestId", ocrEntity.requestId);
        // "0" marks success; error replies carry errorCode instead.
        jsonObject.put("returnCode", "0");
        return jsonObject;
    }

    /*启动选择的OCR识别方式*/
    private void startOcrProcess() {
        try {
            // A missing certType gives "" from optString, and parseInt then throws, reaching the
            // catch below and the "发生异常" error.
            JSONObject jsonObject = new JSONObject(this.jsonString);
            String serviceSystem = jsonObject.optString("serviceSystem");
            cardType = jsonObject.optString("certType");
            int certType = Integer.parseInt(cardType);
            // nFlag is 1 for certType 2, 2 for certType 3 and 0 for everything else; only the
            // camera-activity path uses it.
            int nFlag = 0;
            if (certType == 2) {
                nFlag = 1;
            } else if (certType == 3) {
                nFlag = 2;
            }

            // serviceSystem must be exactly "1" and certType 2 or 3. Any other combination, such
            // as certType 2 with serviceSystem "0", goes to the camera activity.
            if (TextUtils.equals(serviceSystem, "1") && (certType == 2 || certType == 3)) {   // 使用腾讯云系统
                //腾讯云SDK只能识别身份证正面和反面
                startTencentCloudOcrProcess(certType);
            } else {
                //文通SDK可以识别多种证件
                startWenTongOcrProcess(certType, nFlag);
            }
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage());
            callbackContext.error("发生异常：" + e.getMessage());
        }
    }

    /*将文通SDK的返回错误，封装成JSON格式*/
    private JSONObject formatWinToneOcrError(String errorCode, String errorMsg, String srcImagePath) throws JSONException {
        // Both error builders share errorCode, errorMessage, serviceSystem and verifyTerminal;
        // this one adds the image path where the Tencent one adds requestId.
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("errorCode", errorCode);
        jsonobject.put("errorMessage", errorMsg);
        jsonobject.put("srcImagePath", srcImagePath);
        jsonobject.put("serviceSystem", "WintoneSDK");
        jsonobject.put("verifyTerminal", SystemUtils.getTerminal());
        return jsonobject;
    }

    /*将腾讯SDK的返回错误，封装成JSON格式*/
    private JSONObject formatTencentOcrError(String errorCode, String errorMsg, String requestId) throws JSONException {
        JSONObject jsonobject = new JSONObject();
        jsonobject.put("errorCode", errorCode);
        jsonobject.put("errorMessage", errorMsg);
        jsonobject.put("requestId", requestId);
        jsonobject.put("serviceSystem", "TencentSDK");
        jsonobject.put("verifyTerminal", SystemUtils.getTerminal());
        return jsonobject;
    }

    /**
     * 在这里进行证件拍照的界面结果返回，将识别结果以JSON格式回调给H5端
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 101 with RESULT_OK, 123 or RESULT_CANCELED, and request code 200,
        // answer the callback. Any other combination leaves the JavaScript call unanswered.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                // 正常拿到数据
                try {
                    // 得到结果JSON文件
                    String recogResult = intent.getStringExtra("recogResult");
                    String cutPagePath = intent.getStringExtra("cutPagePath");  // 裁图
                    String fullPagePath = intent.getStringExtra("fullPagePath");  // 原图
                    String headImagePath = intent.getStringExtra("headImagePath"); // 头部图像
                    // 将数据返回客户端
                    JSONObject jsonObject = new JSONObject();
                    // For certType "16", the 户口本 row of certTypes, recogResult is not parsed, so
                    // the reply holds only the three image paths.
                    if (!TextUtils.equals("16", cardType)) {
                        putCertificationInfo(jsonObject, recogResult);
                    }
                    jsonObject.put("cropImagePath", cutPagePath);
                    jsonObject.put("headImagePath", headImagePath);
                    jsonObject.put("srcImagePath", fullPagePath);
                    // callbackContext is null only if getCertification never stored one, in which
                    // case the result is just logged.
                    if (callbackContext != null) {
                        LOG.d(TAG, jsonObject.toString());
                        callbackContext.success(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LOG.d(TAG, e.getMessage());
                    if (callbackContext != null) {
                        callbackContext.error(e.getMessage());
                    }
                }
            } else if (resultCode == 123) {  // 识别失败
                // Result code 123 carries an error text and picture path, which are returned with
                // the fixed errorCode "1000".
                String error = intent.getStringExtra("error");
                String picPath = intent.getStringExtra("strpicpath");
                if (callbackContext != null) {
                    try {
                        callbackContext.error(formatWinToneOcrError("1000", error, picPath));
                    } catch (Exception e) {
                        callbackContext.error(e.getMessage());
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // 取消OCR识别
                if (callbackContext != null) {
                    callbackContext.error("用户取消OCR识别");
                }
            }
        } else if (requestCode == 200) {
            // Returning from permission settings is reported to the caller as an error message.
            this.callbackContext.error("权限设置返回");
        }
    }

    /*将JSON数据，格式化*/
    private void putCertificationInfo(JSONObject jsonObject, String recogResult) throws JSONException {
        // index serves only the debug log.
        int index = 0;
        // Expects comma-separated key:value pairs. Example: "a:b,c:d:e,f:" gives "a:b" (kept if a
        // maps to a key), "c:d:e" (three parts, dropped) and "f:" (split drops the trailing empty
        // string, leaving one part, dropped). A value containing a comma is cut in two.
        String[] strings = recogResult.split(",");
        for (String s : strings) {
            LOG.d(TAG, "index = " + index + " , s = " + s);
            index++;
            String[] split2 = s.split(":");
            // CommonUtil translates each raw label; a label with no mapping yields an empty key,
            // and the entry is skipped.
            String jsonKey = CommonUtil.getKeyOfWintoneOcrResult(split2[0]);
            if (!TextUtils.isEmpty(jsonKey) && split2.length == 2) {
                jsonObject.put(jsonKey, split2[1]);
            }
        }
        // These markers are added after the loop, so they overwrite any same-named keys parsed
        // from recogResult.
        jsonObject.put("serviceSystem", "WintoneSDK");
        jsonObject.put("verifyTerminal", SystemUtils.getTerminal());
        jsonObject.put("returnCode", "0");
    }

    @Override public void onAfterApplyAllPermission(int requestCode) {
        // Only code 210, the one getCertification requested with, starts recognition; other codes
        // are ignored here.
        if (requestCode == 210) {
            startOcrProcess();
        }
    }
}
