package cn.org.bjca.anysign.android.api.core.core.bean.seal;

import android.util.Base64;

import com.google.gson.annotations.Expose;

/**
 * The document a seal session signs, kept Base64-encoded with its format.
 */
public class SealOriginal {
    @Expose
    public String Data;
    @Expose
    public String Format;

    public SealOriginal(byte[] document, String format) {
        Data = Base64.encodeToString(document, Base64.NO_WRAP);
        Format = format;
    }
}
