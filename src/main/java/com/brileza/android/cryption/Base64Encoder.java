/*
 * Encodes bytes as standard Base64 with no line breaks, either as raw bytes or as text read in a
 * named charset.
 */
package com.brileza.android.cryption;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Standard Base64 (RFC 4648) encoding.
 */
public class Base64Encoder {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static String encode(byte[] data, String charset) {
        return new String(encode(data), Charset.forName(charset));
    }
}
