package org.android.agoo.xiaomi;

import android.content.Context;

/**
 * Stand-in for Umeng's Xiaomi push channel (not served here): the phone maker's push service is
 * outside this app, so registering does nothing and the Umeng (ACCS) channel carries the pushes.
 */
public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
