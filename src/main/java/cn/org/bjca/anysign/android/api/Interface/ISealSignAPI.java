/*
 * Declares the seal-signing operations a caller drives: setting the document bytes and the
 * channel, adding seal signatures, comments and evidence, opening their pads by index, producing
 * the request object, and saving, reading or deleting cached session data by session id (sid) and
 * sub-session id (ssid).
 */
package cn.org.bjca.anysign.android.api.Interface;

import cn.org.bjca.anysign.android.api.core.SealCommentObj;
import cn.org.bjca.anysign.android.api.core.SealSignObj;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.core.BJCAAnySignOCRCapture;

/**
 * The seal-signing API; methods answer 0 or an error code.
 */
public interface ISealSignAPI {
    int setOrigialContent(byte[] origialContent);

    Object genSignRequest();

    String getAPIVersion();

    void finalizeAPI();

    void setSealSignResultListener(OnSealSignResultListener listener);

    void resetAPI();

    int isReadyToGen();

    int setChannel(String channel);

    int addSignatureObj(SealSignObj signObj, SignatureType signType);

    int addCommentObj(SealCommentObj commentObj);

    /**
     * signIndex picks the signature the evidence is attached to; content is raw bytes, tagged by
     * dataType.
     */
    int addEvidence(int signIndex, int evidenceSource, byte[] content, DataType dataType);

    int startOCR(BJCAAnySignOCRCapture ocrCapture);

    int showSignatureDialog(int signIndex);

    int showCommentDialog(int signIndex, int commentIndex);

    int deleteCacheDataWithSessionId(String sid);

    int deleteCacheDataWithSubSessionId(String ssid);

    boolean hasBufferedRecord(String sid);

    /**
     * Reading takes both ids, while deleting has one method per id.
     */
    int readCacheDataWithSessionId(String sid, String ssid);

    int saveCacheDataWithSessionId(String sid, String ssid);
}
