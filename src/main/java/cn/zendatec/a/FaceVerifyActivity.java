/*
 * Captures a live face photo, sends it to an auth server for comparison and reports a single
 * outcome through a CompletionHandler. On a fresh create with EXTRA_DETECT_BEAN, onCreate parses
 * the bean, installs a handler that returns its value as EXTRA_RESULT text with RESULT_OK and
 * finishes the activity, then opens the camera screen. onActivityResult passes a successful
 * capture to axaipVerify, which posts the bean and photo path and hands the reply to
 * dealAxaipResult. Cancellation, camera errors, network errors and exceptions complete the handler
 * with a message instead. A ProgressDialog spinner covers the request, a VideoWorkProgressFragment
 * shows progress updates, and onDestroy dismisses both.
 */
package cn.zendatec.a;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zendatec.a.camera.CameraPreviewActivity;
import cn.zendatec.a.faceverify.FaceDetectBean;
import cn.zendatec.a.faceverify.FaceVerifyResultBean;
import cn.zendatec.a.webviewloadplugin.CompletionHandler;
import cn.zendatec.a.widget.fragment.VideoWorkProgressFragment;

import com.brileza.android.internet.RequestMessage;
import com.brileza.android.listener.RequestInterface;
import com.brileza.android.util.CommonUtil;
import com.brileza.android.util.Path;

import java.lang.ref.WeakReference;

import org.apache.cordova.LOG;
import org.json.JSONObject;

public class FaceVerifyActivity extends ScreenShotActivity {

    private static final String TAG = "Test FaceVerifyActivity";

    /**
     * Parsed from the intent JSON in onCreate; axaipVerify reads it to build the request.
     */
    public FaceDetectBean mFaceDetectBean;
    private String mModelPath;
    /**
     * Receives the outcome; it stays null when the activity starts without EXTRA_DETECT_BEAN or is
     * recreated.
     */
    public  CompletionHandler<Object> handler;
    private static final String VERIFY_URL = "https://api.megvii.com/faceid/v3/sdk/verify";
    private static final String GET_BIZTOKEN_URL = "https://api.megvii.com/faceid/v3/sdk/get_biz_token";
    private String sign = "";
    private static final String SIGN_VERSION = "hmac_sha1";
    private FaceVerifyResultBean mFaceVerifyResultBean;
    private ProgressDialog mProgressDialog;


    private VideoWorkProgressFragment mWorkLoadingProgress;

    /**
     * Set once a progress of 100 is reached; after that, showProgressDialog ignores state 0
     * updates.
     */
    public boolean isLoadingURL = false;

    /** Started on its own (MainActivity.startFaceDetect): the request bean as JSON in, the answer as text out. */
    public static final String EXTRA_DETECT_BEAN = "faceDetectBean";
    public static final String EXTRA_RESULT = "faceResult";
    /**
     * Request code that onActivityResult uses to pick out the camera screen's reply.
     */
    private static final int FACE_CAPTURE_REQUEST = 230;
    /**
     * Chosen before the camera opens and read when it returns. It is not put into the saved
     * instance state.
     */
    private String liveFacePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModelPath = CommonUtil.getModelFilePath(new WeakReference<>(getApplicationContext()));
        String beanJson = getIntent().getStringExtra(EXTRA_DETECT_BEAN);
        // Checking savedInstanceState keeps a recreated activity from parsing the bean and opening
        // the camera a second time.
        if (beanJson != null && savedInstanceState == null) {
            mFaceDetectBean = CommonUtil.parseJson2DetectBean(beanJson);
            handler = new CompletionHandler<Object>() {
                @Override
                public void complete(Object retValue) {
                    // String.valueOf turns a null value into the text null, a JSONObject into its
                    // JSON text, and passes an error message through unchanged.
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, String.valueOf(retValue)));
                    finish();
                }

                @Override
                public void complete() {
                    complete(null);
                }

                @Override
                public void setProgressData(Object value) {
                }
            };
            startFaceDetect();
        }
    }

    /** The live face is a picture from the app's camera screen; the server compares it. */
    public void startFaceDetect() {
        LOG.d(TAG,"startFaceDetect");
        // The millisecond timestamp gives captures made at different moments different file names
        // in the cache folder.
        liveFacePath = Path.getCachePath() + "face_" + System.currentTimeMillis() + ".jpg";
        startActivityForResult(new Intent(this, CameraPreviewActivity.class).putExtra("filePath", liveFacePath), FACE_CAPTURE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FACE_CAPTURE_REQUEST) {
            if (resultCode == RESULT_OK) {
                // The same path is sent as both the face path and the live file path, with an
                // empty liveness message.
                axaipVerify(liveFacePath, liveFacePath, "");
            } else if (data != null && data.getStringExtra("error") != null) {
                dealErrorResult(data.getStringExtra("error")); // the camera screen failed
            } else {
                dealErrorResult("用户取消人脸识别");
            }
        }
    }

    /**
     * Runs on the UI thread because the Toast and the dialog need it. The handler gets the message
     * before the toast appears; with the handler from onCreate, that also finishes the activity.
     */
    private void dealErrorResult(final String errorMsg) {
        runOnUiThread(() -> {
            progressDialogDismiss();
            if (null != handler) {
                handler.complete(errorMsg);
            }
            Toast.makeText(FaceVerifyActivity.this,errorMsg,Toast.LENGTH_LONG).show();
        });
    }

    /**
     * Shows the spinner dialog, which is created once and reused. It is not
     * cancelable, so the user cannot dismiss it while a request is pending.
     */
    private void showWaitingDialog() {
        runOnUiThread(() -> {
            if (null == mProgressDialog) {
                mProgressDialog = new ProgressDialog(FaceVerifyActivity.this);
                mProgressDialog.setCancelable(false);
            }
            mProgressDialog.show();
        });
    }

    /**
     * Posting to the UI thread means a dismiss requested from a network callback runs after any
     * show already queued there.
     */
    private void progressDialogDismiss() {
        runOnUiThread(() -> {
            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Builds the request from mFaceDetectBean through CommonUtil, adds the path and liveness
     * fields, and posts it to the face/queryResultAndSave path of the auth server. The spinner is
     * dismissed on success, on a callback error and in the catch.
     */
    private void axaipVerify(String liveFacePath, String liveFilePath, String livenessMsg) {
        showWaitingDialog();
        try {
            JSONObject jsonObject = CommonUtil.formatAxaipVerifyBean(mFaceDetectBean, "Megvii");
            jsonObject.put("liveFilePath", liveFilePath);
            jsonObject.put("sysTargetRemark", liveFacePath);
            jsonObject.put("livenessMsg", livenessMsg);

            String SELECT_URL = CommonUtil.getAuthServerURL("face/queryResultAndSave");
            // Logs only whether this is a debug build, not the URL itself.
            LOG.d(TAG, "SELECT_URL:" + (BuildConfig.DEBUG ? "DEV" : "PRD"));
            RequestMessage.getInstance(getApplicationContext()).doPostRequest(SELECT_URL,
                    jsonObject.toString(), new RequestInterface() {
                        @Override
                        public void callbackSuccess(JSONObject jsonObject) {
                            LOG.d(TAG, "axaip result is " + jsonObject.toString());
                            progressDialogDismiss();
                            dealAxaipResult(jsonObject);
                        }

                        @Override
                        public void callbackError(String errorMsg) {
                            progressDialogDismiss();
                            if (null != handler) {
                                handler.complete(errorMsg);
                            }
                        }
                    });
        } catch (Exception e) {
            progressDialogDismiss();
            if (null != handler) {
                handler.complete(e.getMessage());
            }
        }

    }

    /**
     * A verifyResult of 0 means a match, and the handler gets a JSON object whose imageBest is
     * bestImagePath, or an empty string when that key is absent. Any other code sends the server's
     * msg, or a fixed Chinese failure text when msg is empty. A missing or non-integer
     * verifyResult reaches the catch and sends the exception message.
     */
    private void dealAxaipResult(JSONObject jsonObject) {
        try {
            int code = jsonObject.getInt("verifyResult");
            if (code == 0) {
                JSONObject data = new JSONObject();
                data.put("imageBest", jsonObject.optString("bestImagePath"));
                handler.complete(data);
            } else {
                if (null != handler) {
                    handler.complete(TextUtils.isEmpty(jsonObject.optString("msg")) ? "人脸比对失败，请联系管理员!"
                            : jsonObject.optString("msg"));
                }
            }
        } catch (Exception e) {
            if (null != handler) {
                handler.complete(e.getMessage());
            }
        }
    }


    /**
     * Dismisses on the calling thread, unlike dismissProgressDialog, so callers should already be
     * on the UI thread.
     */
    public void dismissUploadProgressDialog(){
        if (mWorkLoadingProgress != null) {
            mWorkLoadingProgress.dismiss();
            mWorkLoadingProgress = null;
        }
    }

    /**
     * Creates and shows the fragment only when none exists. Later calls reuse it and ignore their
     * message and theme, so the first message stays on screen until a dismiss.
     */
    private void initWorkLoadingProgress(final String loadingMessage,
                                         final int overrideThemeResId) {
        if (mWorkLoadingProgress == null) {
            mWorkLoadingProgress = VideoWorkProgressFragment.newInstance(
                    loadingMessage, overrideThemeResId);
            mWorkLoadingProgress.setCanCancel(false);
            mWorkLoadingProgress.setProgress(0);
            mWorkLoadingProgress.show(getFragmentManager(), "progress_dialog");
        }
    }

    /**
     * state picks the message: 0 for loading, 1 for downloading, 2 for uploading, and an empty
     * message for anything else. For example, (100, 0) dismisses the fragment and sets
     * isLoadingURL. A following (10, 0) then returns at once, while (10, 1) opens a new fragment.
     */
    public void showProgressDialog(int percent, int state) {
        if(isLoadingURL && state==0) {
            return;
        }
        String msg="";
        if (state==0){
            msg = "正在加载中请耐心等待...";
        }else if (state==1){
            msg = "正在下载文件请耐心等待...";
        }else if (state==2){
            msg = "正在上传文件请耐心等待...";
        }
        // The lambda can capture only an effectively final local, and msg is reassigned above.
        String finalMsg = msg;
        runOnUiThread(() -> {
            initWorkLoadingProgress(finalMsg, R.style.LoadingProgressDialogStyle);
            mWorkLoadingProgress.setProgress(percent);
            if (percent >= 100) {
                // dismissProgressDialog posts a second runnable, so the fragment goes away after
                // this one finishes.
                dismissProgressDialog();
                isLoadingURL = true;
            }
        });
    }

    public void dismissProgressDialog() {
        runOnUiThread(() -> {
            if (null != mWorkLoadingProgress) {
                mWorkLoadingProgress.dismiss();
                mWorkLoadingProgress = null;
            }
        });
    }

    /**
     * Flattens the bean into a JSON object with fixed keys, each set to an empty string when the
     * bean's value is empty. When the result message is itself a JSON object, its error field
     * becomes resultMessage and its request_id becomes bizNo, each falling back to the bean's own
     * value. A null bean sends a fixed Chinese no-result text instead.
     */
    private void notifyFaceVerifyResult(FaceVerifyResultBean faceVerifyResultBean) {
        if (faceVerifyResultBean == null) {
            if (null != handler) {
                handler.complete("无结果");
            }
            return;
        }
        JSONObject resultJSON = null;
        try {
            resultJSON = new JSONObject();
            String errorCode = "";
            String bizNo;
            if (!TextUtils.isEmpty(faceVerifyResultBean.getResultMessage()) && CommonUtil.isJSONObjectString(faceVerifyResultBean.getResultMessage())) {
                JSONObject jsonObject = new JSONObject(faceVerifyResultBean.getResultMessage());

                if (jsonObject.has("error")) {
                    errorCode = jsonObject.getString("error");
                } else {
                    errorCode = faceVerifyResultBean.getResultMessage();
                }

                if (jsonObject.has("request_id")) {
                    bizNo = jsonObject.getString("request_id");
                } else {
                    bizNo = faceVerifyResultBean.getBizNo();
                }

            } else {
                errorCode = faceVerifyResultBean.getResultMessage();
                bizNo = faceVerifyResultBean.getBizNo();
            }
            resultJSON.put("bizNo", TextUtils.isEmpty(bizNo) ? "" : bizNo);
            resultJSON.put("score", TextUtils.isEmpty(faceVerifyResultBean.getScore()) ? "" : faceVerifyResultBean.getScore());
            resultJSON.put("threshold_e3", TextUtils.isEmpty(faceVerifyResultBean.getThreshold_e3()) ? "" : faceVerifyResultBean.getThreshold_e3());
            resultJSON.put("threshold_e4", TextUtils.isEmpty(faceVerifyResultBean.getThreshold_e4()) ? "" : faceVerifyResultBean.getThreshold_e4());
            resultJSON.put("threshold_e5", TextUtils.isEmpty(faceVerifyResultBean.getThreshold_e5()) ? "" : faceVerifyResultBean.getThreshold_e5());
            resultJSON.put("threshold_e6", TextUtils.isEmpty(faceVerifyResultBean.getThreshold_e6()) ? "" : faceVerifyResultBean.getThreshold_e6());
            resultJSON.put("imageBest", TextUtils.isEmpty(faceVerifyResultBean.getBestImage()) ? "" : faceVerifyResultBean.getBestImage());
            resultJSON.put("resultCode", TextUtils.isEmpty(faceVerifyResultBean.getResultCode()) ? "" : faceVerifyResultBean.getResultCode());
            resultJSON.put("resultMessage", TextUtils.isEmpty(errorCode) ? "" : errorCode);
            resultJSON.put("verifyTerminal", TextUtils.isEmpty(faceVerifyResultBean.getTerminal()) ? "" : faceVerifyResultBean.getTerminal());
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage());
        }

        if (null != handler) {
            if (null != resultJSON) {
                LOG.d(TAG, "FaceVerifyResult : " + resultJSON.toString());
            }
            handler.complete(resultJSON);
        }
    }

    /**
     * Dismisses both progress UIs; each call posts its work to the UI thread rather than running
     * it here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        progressDialogDismiss();
    }

}
