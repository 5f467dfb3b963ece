package cn.org.bjca.anysign.core.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * The image of one hand-written character in an input row; index is its place in the text.
 */
public class SignatureSpan extends ImageSpan {
    public int index;

    public SignatureSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }
}
