/*
 * Compresses a bitmap to JPEG bytes in memory, with quality from 0 to 100 as Bitmap.compress takes
 * it.
 */
package cn.org.bjca.anysign.android.api.plugin.putils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Picture encoding for the camera evidence.
 */
public class BitmapUtil {
    public static byte[] getByteJpg(int quality, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
