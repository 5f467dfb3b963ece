package cn.org.bjca.anysign.android.api.core;

import android.util.Base64;

import com.google.gson.annotations.Expose;

/**
 * The document being signed, under its id, with the id of the rule that places signatures on it.
 */
public class OriginalContent extends DataObj {
    @Expose
    public String PDFCrdRule;
    private final byte[] contents;

    public OriginalContent(int cid, byte[] document, String ruleId) {
        Cid = cid;
        contents = document;
        Data = Base64.encodeToString(document, Base64.NO_WRAP);
        Format = "text/plain";
        nessesary = true;
        PDFCrdRule = ruleId;
    }

    public byte[] getContents() {
        return contents;
    }
}
