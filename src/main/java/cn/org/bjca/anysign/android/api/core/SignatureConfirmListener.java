/*
 * Receives the dialog callbacks for one ordinary signature and writes results into the SignManager
 * that created it. onConfirm encodes the stroke track into the SignatureObj, renders the signature
 * bitmap at a scale chosen by screen density, converts the caller's layout units to pixels against
 * that bitmap, encodes the image and reports a SignResult. It then clears signInterface so that
 * repeated confirms do nothing. onCancel and onDismiss forward to the listener with the index
 * shifted by 200, and onCameraConfirm stores the photo and may add it as evidence.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.BioType;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.core.util.codec.BytesEncoder;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.core.BJCAAnySignAbsSingleInputApi;

class SignatureConfirmListener implements OnConfirmListener {

    final SignManager signManager;

    SignatureConfirmListener(SignManager signManager) {
        this.signManager = signManager;
    }

    @Override
    public void onCancel() {
        // Clearing signInterface makes any later onConfirm return at its first check.
        signManager.signInterface = null;
        if (signManager.signListener != null)
            signManager.signListener.onCancel(signManager.currentSignIndex - 200,
                    SignatureType.SIGN_TYPE_SIGN);
    }

    @Override
    public void onDismiss() {
        if (signManager.signListener != null)
            signManager.signListener.onDismiss(signManager.currentSignIndex - 200,
                    SignatureType.SIGN_TYPE_SIGN);
    }

    @Override
    public void onConfirm() {
        SignatureObj ref;
        //签名输入已被取消或已处理时不再往下执行
        if (signManager.signInterface == null)
            return;
        // Both null checks read the same field; the second one ends the call after logging.
        ref = signManager.signatureObj;
        if (signManager.signatureObj == null) {
            Log.e("tmp_signatureObj", "tmp_signatureObj为null");
        }
        if (ref == null) {
            Log.e("ref", "ref为null");
            return;
        }
        ConfigManager anySignManager = ConfigManager.getInstance(signManager.context);
        // A null bjcaSignatureObj selects the custom-input branch, which reads color and track
        // from the custom input's getmToShow_sign.
        if (signManager.bjcaSignatureObj == null) {    //处理定制签名
            // An existing Points object is updated in place; otherwise a new one is built. The
            // stroke count is the number of lines in the track string, so "a\nb\nc" gives 3, and
            // trailing empty lines are dropped by split.
            if (ref.Points != null) {    //已有轨迹数据时更新
                GenUtil.setEncodedTrackInfo(
                        signManager.signatureObj.Signer,
                        ref.Points,
                        ((BJCAAnySignAbsSingleInputApi) signManager.signInterface).getmToShow_sign().penColor,
                        ((BJCAAnySignAbsSingleInputApi) signManager.signInterface).getmToShow_sign().pointStrackString,
                        ((BJCAAnySignAbsSingleInputApi) signManager.signInterface).getmToShow_sign().pointStrackString.toString().split("\n").length,
                        anySignManager.getScreenWidthPixals(),
                        anySignManager.getScreenHeightPixals() - anySignManager.getFitPxSize(100));
            } else {  //获取编码的轨迹信息
                ref.Points = GenUtil.getEncodedTrackInfo(
                        signManager.signatureObj.Signer,
                        ((BJCAAnySignAbsSingleInputApi) signManager.signInterface).getmToShow_sign().penColor,
                        ((BJCAAnySignAbsSingleInputApi) signManager.signInterface).getmToShow_sign().pointStrackString,
                        ((BJCAAnySignAbsSingleInputApi) signManager.signInterface).getmToShow_sign().pointStrackString.toString().split("\n").length,
                        anySignManager.getScreenWidthPixals(),
                        anySignManager.getScreenHeightPixals() - anySignManager.getFitPxSize(100));
            }
        } else {    //处理默认签名
            if (ref.Points != null) {
                GenUtil.setEncodedTrackInfo(
                        signManager.signatureObj.Signer,
                        ref.Points,
                        signManager.bjcaSignatureObj.penColor,
                        signManager.bjcaSignatureObj.pointStrackString,
                        signManager.bjcaSignatureObj.pointStrackString.toString().split("\n").length,
                        anySignManager.getScreenWidthPixals(),
                        anySignManager.getScreenHeightPixals() - anySignManager.getFitPxSize(100));
            } else {
                ref.Points = GenUtil.getEncodedTrackInfo(
                        signManager.signatureObj.Signer,
                        signManager.bjcaSignatureObj.penColor,
                        signManager.bjcaSignatureObj.pointStrackString,
                        signManager.bjcaSignatureObj.pointStrackString.toString().split("\n").length,
                        anySignManager.getScreenWidthPixals(),
                        anySignManager.getScreenHeightPixals() - anySignManager.getFitPxSize(100));
            }
        }
        // Below 2.9 the stored signature is scaled by SIG_SCALE_RATIO and the reported bitmap is
        // rendered separately at 1.0; at 2.9 or above both use 1.0 and the reported bitmap is a
        // mutable ARGB_8888 copy. For example 2.0 takes the first branch and 3.0 the second.
        float ratio = signManager.configManager.getDpToPixalRatio();
        try {
            Bitmap resultBitmap = null;
            if (ratio < 2.9f) {
                ref.signature = signManager.signInterface.scaleSignature(AnySignBuild.SIG_SCALE_RATIO);
                resultBitmap = signManager.signInterface.scaleSignature(1.0f);
            } else {
                ref.signature = signManager.signInterface.scaleSignature(1.0f);
                resultBitmap
                        = ref.signature.copy(Bitmap.Config.ARGB_8888, true);
            }
            //将接入方传递的坐标转化为像素坐标
            ref.SignRule.convertRuleUnits(signManager.configManager, resultBitmap.getWidth(), resultBitmap.getHeight());
            //将接入方传递的签名框的尺寸参数转化为像素尺寸
            ref.ImageSize.convertSizeUnits(signManager.configManager, resultBitmap.getWidth(), resultBitmap.getHeight());
            // Runs after both unit conversions, which use the size of resultBitmap rather than the
            // stored image.
            ref.encodeImage();
            // Without a listener the bitmap and result are not reported, but the cleanup below
            // still runs.
            if (signManager.signListener != null) {
                // For example currentSignIndex 205 is reported as 5.
                signManager.signResult.signIndex = signManager.currentSignIndex - 200;
                signManager.signResult.signType = SignatureType.SIGN_TYPE_SIGN;
                signManager.signResult.resultCode = 0;
                signManager.signResult.signature = resultBitmap;
                if (signManager.bjcaSignatureObj == null) {
                    // The raw track is attached only when recording is on and the encoded script
                    // data exists along the whole Points chain.
                    if (((BJCAAnySignAbsSingleInputApi) signManager.signInterface).getmToShow_sign().enableSignatureRecording && ref.Points != null
                            && ref.Points.CertOID != null
                            && ref.Points.CertOID.BioFeature != null
                            && ref.Points.CertOID.BioFeature.Script != null
                            && ref.Points.CertOID.BioFeature.Script.Data != null) {
                        signManager.signResult.pointStack = ((BJCAAnySignAbsSingleInputApi) signManager.signInterface).getmToShow_sign().pointStrackString;
                    }
                    signManager.signListener.onSignResult(signManager.signResult);
                } else {
                    if (signManager.bjcaSignatureObj.enableSignatureRecording && ref.Points != null
                            && ref.Points.CertOID != null
                            && ref.Points.CertOID.BioFeature != null
                            && ref.Points.CertOID.BioFeature.Script != null
                            && ref.Points.CertOID.BioFeature.Script.Data != null) {
                        signManager.signResult.pointStack = signManager.bjcaSignatureObj.pointStrackString;
                    }
                    signManager.signListener.onSignResult(signManager.signResult);
                }

            }
            //清空
            ref.pointStrackString = null;
            // Drops the stored bitmap once it has been encoded and reported.
            ref.signature = null;
            // Marks this confirm as handled; if the block above throws, this line is skipped, so a
            // later confirm runs again.
            signManager.signInterface = null;
        } catch (Throwable e) {
            String message = e.getMessage();
            if (message != null)
                AnySignLogger.w_full(message);

            // Only out-of-memory is reported to the listener, with the same fixed code as
            // SignManager; other failures are just logged.
            if (e instanceof OutOfMemoryError) {
                if (signManager.signListener != null) {
                    signManager.signResult.signIndex = signManager.currentSignIndex - 200;
                    signManager.signResult.signType = SignatureType.SIGN_TYPE_SIGN;
                    signManager.signResult.resultCode = 31000404;
                    signManager.signListener.onSignResult(signManager.signResult);
                }
            }

        }
    }

    @Override
    public void onCameraConfirm(int signIndex, byte[] pic) {
        signManager.signResult.eviPic = pic;

        if (signManager.signatureObj.isAddEvidence) {//增加证据链
            String evi_pic = BytesEncoder.encode(pic);
            int evi_id = signManager.signatureObj.getEviIndex();
            signManager.signatureObj.addBioEvidence(signManager.signatureObj, evi_id, evi_pic, BioType.SIGNATURE_ACTION_PHOTO, DataType.IMAGE_PNG);
        }
    }
}
