/*
 * Thin wrappers over Base64Encoder and Base64Decoder that convert between text, bytes and Base64.
 * The String-returning methods catch any Exception, print it and return an empty string, while
 * decode(String) has no catch.
 */
package com.brileza.android.cryption;

public class Base64Tool {
    public static String encode(String strdata, String charset) {
        String strEncode = "";
        try {
            strEncode = new String(Base64Encoder.encode(strdata.getBytes(charset)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strEncode;
    }

    public static String encode(byte[] bytedata) {
        String strEncodeByte = "";
        try {
            strEncodeByte = new String(Base64Encoder.encode(bytedata));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strEncodeByte;
    }

    public static String decode(String strdata, String charset) {
        String strDecode = "";
        try {
            // The Base64 bytes are turned into text with the given charset, so an unknown charset
            // name ends in the catch and yields an empty string.
            strDecode = new String(Base64Decoder.decodeToBytes(strdata), charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDecode;
    }

    public static byte[] decode(String strdata) {
        return Base64Decoder.decodeToBytes(strdata);
    }
}
