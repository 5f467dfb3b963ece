package org.android.agoo.vivo;

import android.content.Context;

/**
 * Stand-in for Umeng's vivo push channel (not served here): the phone maker's push service is
 * outside this app, so registering does nothing and the Umeng (ACCS) channel carries the pushes.
 */
public class VivoRegister {
    public static void register(Context context) {
    }
}
