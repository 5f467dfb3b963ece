package com.brileza.android.util;

import android.graphics.Bitmap;

/**
 * Picture helpers of the plugins and screens.
 */
public class BitmapUtil {
    /** PNG bytes of the picture (recycled after when asked), or null when there is no picture. */
    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean needRecycle) {
        return bitmap == null ? null : CommonUtil.bmpToByteArray(bitmap, needRecycle);
    }
}
