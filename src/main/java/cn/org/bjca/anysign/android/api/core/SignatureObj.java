package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.core.BJCAAnySignAbsSingleInputApi;

/**
 * A signature to be written by hand at a position of the document (positions 0 to 99), found by
 * its sign rule, with the pad's settings. Sizes are in dp.
 */
public class SignatureObj extends Signature {
    public float single_width = 150;
    public float single_height = 120;
    public int single_dialog_width = 800;
    public int single_dialog_height = 600;
    public String title;
    public int titleSpanFromOffset;
    public int titleSpanToOffset;
    public boolean enableSignatureRecording = false;
    public String distinguishErrorText = "识别失败";
    public boolean openCamera = false;
    public boolean openFaceDetection = false;
    public boolean isAddEvidence = true;
    /** A pad of the caller's own, used instead of the built-in one. */
    public transient BJCAAnySignAbsSingleInputApi customSignature;

    public SignatureObj(int pos, SignRule signRule, Signer signer) {
        this.Cid = pos;
        this.SignRule = signRule;
        this.Signer = signer;
    }
}
