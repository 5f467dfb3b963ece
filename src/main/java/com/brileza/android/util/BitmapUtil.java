package com.brileza.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Picture helpers of the plugins and screens.
 */
public class BitmapUtil {
    /** PNG bytes of the picture (recycled after when asked), or null when there is no picture. */
    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean needRecycle) {
        return bitmap == null ? null : CommonUtil.bmpToByteArray(bitmap, needRecycle);
    }

    /** The picture a Base64 text holds; null when it holds none. */
    public static Bitmap base64ToBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
