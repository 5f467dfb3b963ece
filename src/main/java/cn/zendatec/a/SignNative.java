/*
 * Loads the sign_native library when the class initialises and exposes getSuccessKey, which is
 * implemented there.
 */
package cn.zendatec.a;

public class SignNative {

    static {
        System.loadLibrary("sign_native");
    }

    public static native String getSuccessKey(Object str);

}
