// Stand-in for Tencent Cloud's OCR SDK (com.tencent.ocr.sdk), which no registry here serves.
// The real kit shows its own capture screen and has Tencent's cloud read the card. This one takes
// one preview frame from the rear camera and answers with what the frame itself gives: the
// picture, its sharpness as the quality score and a request id made from it. It reads no text,
// so every card field comes back empty.
package com.tencent.ocr.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.ocr.sdk.entity.OcrProcessResult;

import org.apache.cordova.LOG;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.UUID;

public class OcrSDKKit {
    private static final String TAG = "OcrSDKKit";
    private static OcrSDKKit instance;
    private String secretId, secretKey;
    private Camera camera;

    public static synchronized OcrSDKKit getInstance() {
        if (instance == null) {
            instance = new OcrSDKKit();
        }
        return instance;
    }

    public void initWithConfig(Context context, OcrSDKConfig config) {
        updateFederationToken(config.secretId, config.secretKey, config.tempToken);
    }

    /** The keys requests are signed with; the stand-in signs none, but still wants them set. */
    public void updateFederationToken(String secretId, String secretKey, String token) {
        // The token argument is dropped here, while the real kit signs its requests with it
        // together with the temporary keys.
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    public void startProcessOcr(Activity activity, OcrType type, CustomConfigUi ui, ISDKKitResultListener listener) {
        activity.runOnUiThread(() -> capture(type, listener));
    }

    public <T> void startProcessOcrResultEntity(Activity activity, OcrType type, CustomConfigUi ui, Class<T> entityClass,
                                                ISdkOcrEntityResultListener<T> listener) {
        startProcessOcr(activity, type, ui, new ISDKKitResultListener() {
            @Override
            public void onProcessSucceed(String response, OcrProcessResult result) {
                try {
                    JSONObject reply = new JSONObject(response);
                    T entity = entityClass.newInstance();
                    // Only public String fields are filled, each from the reply's top-level key of
                    // the same name, with optString giving "" when the key is missing. Fields of
                    // other types keep their defaults, unlike the real kit, which parses the whole
                    // reply, nested parts included, into the entity.
                    for (Field field : entityClass.getFields()) {
                        if (field.getType() == String.class) {
                            field.set(entity, reply.optString(field.getName()));
                        }
                    }
                    listener.onProcessSucceed(entity, result);
                } catch (Exception e) {
                    listener.onProcessFailed("OcrSdk.ParseError", e.getMessage(), result);
                }
            }

            @Override
            public void onProcessFailed(String errorCode, String message, OcrProcessResult result) {
                listener.onProcessFailed(errorCode, message, result);
            }
        });
    }

    public void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    private void capture(OcrType type, ISDKKitResultListener listener) {
        if (TextUtils.isEmpty(secretId) || TextUtils.isEmpty(secretKey)) {
            listener.onProcessFailed("OcrSdk.AuthFailure", "密钥为空", new OcrProcessResult("", ""));
            return;
        }
        try {
            release();
            camera = Camera.open();
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.setOneShotPreviewCallback((data, cam) -> {
                Camera.Size size = cam.getParameters().getPreviewSize();
                release();
                answer(type, data, size.width, size.height, listener);
            });
            camera.startPreview();
        } catch (Exception e) {
            LOG.e(TAG, "camera: " + e);
            release();
            listener.onProcessFailed("OcrSdk.CameraError", "无法打开相机", new OcrProcessResult("", ""));
        }
    }

    /** Answers for one NV21 frame. */
    private void answer(OcrType type, byte[] nv21, int width, int height, ISDKKitResultListener listener) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 90, jpeg);
        OcrProcessResult result = new OcrProcessResult(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP),
                UUID.nameUUIDFromBytes(nv21).toString());
        try {
            JSONObject reply = new JSONObject();
            int quality = sharpness(nv21, width, height);
            if (type == OcrType.BankCardOCR) {
                reply.put("BankInfo", "").put("QualityValue", quality).put("RequestId", result.getRequestId());
            } else {
                reply.put("advancedInfo", new JSONObject().put("Quality", quality).toString())
                        .put("requestId", result.getRequestId());
            }
            listener.onProcessSucceed(reply.toString(), result);
        } catch (Exception e) {
            listener.onProcessFailed("OcrSdk.ParseError", e.getMessage(), result);
        }
    }

    /** 0-100: ten times the mean brightness step between neighbouring pixels of the Y plane. */
    private static int sharpness(byte[] nv21, int width, int height) {
        long sum = 0;
        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width - 1; x++) {
                int p = nv21[y * width + x] & 0xff;
                sum += Math.abs(p - (nv21[y * width + x + 1] & 0xff)) + Math.abs(p - (nv21[(y + 1) * width + x] & 0xff));
            }
        }
        long pixels = (long) Math.max(1, width - 1) * Math.max(1, height - 1);
        return (int) Math.min(100, sum * 10 / (2 * pixels));
    }
}
