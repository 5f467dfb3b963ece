package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;
import android.util.Base64;

import com.google.gson.annotations.Expose;

import java.io.ByteArrayOutputStream;

/**
 * A hand-written comment attached to the seal signature with the same signIndex.
 */
public class SealCommentObj {
    @Expose
    public int signIndex;
    @Expose
    public int commentIndex;
    @Expose
    protected String Content = null;
    @Expose
    protected String Format;
    public boolean nessesary = true;
    protected Bitmap signature = null;

    public SealCommentObj(int signIndex, int commentIndex) {
        this.signIndex = signIndex;
        this.commentIndex = commentIndex;
    }

    /** Moves the written image into Content as Base64 PNG and recycles it. */
    protected void encodeSignatureImage() {
        if (signature != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            signature.compress(Bitmap.CompressFormat.PNG, 100, png);
            signature.recycle();
            signature = null;
            Content = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
            Format = "image/png";
        }
    }

    protected byte[] decodeContent() {
        return Content == null ? null : Base64.decode(Content, Base64.NO_WRAP);
    }
}
