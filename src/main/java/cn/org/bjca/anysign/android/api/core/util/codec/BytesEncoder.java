package cn.org.bjca.anysign.android.api.core.util.codec;

import android.util.Base64;

/**
 * Encodes evidence bytes as text for the request: Base64 on one line.
 */
public class BytesEncoder {
    public static String encode(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
