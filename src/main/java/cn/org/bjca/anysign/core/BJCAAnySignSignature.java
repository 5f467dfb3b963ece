/*
 * Base record for a handwritten signature. Image, ImageFMT and Cid are the Gson-exposed fields;
 * the others hold pen settings, recorded strokes and the live bitmap. encodeImage turns the bitmap
 * into base64 PNG text and frees it.
 */
package cn.org.bjca.anysign.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.google.gson.annotations.Expose;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BJCAAnySignSignature {

    @Expose
    protected String  Image             = null;
    @Expose
    protected String  ImageFMT;
    @Expose
    protected int     Cid;

    protected Bitmap  signature         = null;

    public String     pointStrackString = null;   //笔迹坐标

    public boolean    antialias         = false; //抗锯齿

    public int        penColor          = Color.BLACK; //画笔颜色

    public int        penSize           = 6;

    public boolean    isdistinguish     = false;       //是否进行手写识别


    /**
     * encode {@code signature} into {@code Image}, and then release
     * {@code signature}
     */
    protected final void encodeImage() {
        if (signature == null) {
            return;
        }

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            signature.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            // The bitmap is recycled and set to null before Image is assigned, so a second call
            // returns early and keeps the first Image.
            signature.recycle();
            signature = null;
            // NO_WRAP keeps the base64 text on one line with no line breaks.
            Image = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
            ImageFMT = "image/png";
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
