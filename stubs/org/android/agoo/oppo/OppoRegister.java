package org.android.agoo.oppo;

import android.content.Context;

/**
 * Stand-in for Umeng's OPPO push channel (not served here): the phone maker's push service is
 * outside this app, so registering does nothing and the Umeng (ACCS) channel carries the pushes.
 */
public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
    }
}
