package cn.org.bjca.anysign.Interface;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.core.BJCAAnySignOCRCapture;
import cn.org.bjca.anysign.core.BJCAAnySignSignatureObj;

/**
 * The stand-alone signature API: add signatures, show the pad for the next one, get results.
 */
public interface BJCAAnySignISignatureAPI {
    int addSignatureObj(BJCAAnySignSignatureObj signatureObj);

    int showSignatureDialog();

    void setOnSignatureResultListener(OnSignatureResultListener resultListener);

    int startOCR(BJCAAnySignOCRCapture ocrCapture);
}
