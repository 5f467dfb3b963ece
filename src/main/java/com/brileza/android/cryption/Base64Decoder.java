package com.brileza.android.cryption;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648) decoding; line breaks in the text are ignored.
 */
public class Base64Decoder {

    public static byte[] decodeToBytes(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
