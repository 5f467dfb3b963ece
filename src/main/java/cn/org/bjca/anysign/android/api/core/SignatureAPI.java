package cn.org.bjca.anysign.android.api.core;

import android.content.Context;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.domain.BioType;
import cn.org.bjca.anysign.android.api.core.domain.DataType;

/**
 * The hand-signature API: set the channel and the document, add signatures and comments by
 * position, show their pads, and build the request once signed. Methods answer 0 or an error
 * code (31000xxx).
 */
public class SignatureAPI {
    private final SignatureCore core;

    /** Starts a new session: nothing added through an earlier SignatureAPI carries over. */
    public SignatureAPI(Context context) {
        core = new SignatureCore(context);
        core.clearCache();
    }

    public int setChannel(String channel) {
        return core.setHintSerial(channel);
    }

    public int setOrigialContent(OriginalContent content) {
        return core.setOriginalContent(content);
    }

    public int addSignatureObj(SignatureObj signatureObj) {
        return core.setSignature(signatureObj);
    }

    public int addCommentObj(CommentObj commentObj) {
        return core.setComment(commentObj);
    }

    /** Adds evidence such as the signer's photo to the signature at signIndex, before it is signed. */
    public int addEvidence(int signIndex, int evidenceId, byte[] content, DataType dataType) {
        return core.addBioEvidence(signIndex, evidenceId, content, BioType.OTHER_TYPES_OF_EVIDENCE, dataType);
    }

    public void setOnSignatureResultListener(OnSignatureResultListener listener) {
        core.setResultListener(listener);
    }

    public int showSignatureDialog(int signIndex) {
        return core.startSignature(signIndex);
    }

    public int showCommentDialog(int commentIndex) {
        return core.showComment(commentIndex);
    }

    /** The request (a JSON String), or null until every required signature is written. */
    public Object genSignRequest() {
        return core.getMSPSUploadDataGram();
    }
}
