package org.android.agoo.honor;

import android.content.Context;

/**
 * Stand-in for Umeng's Honor push channel (not served here): the phone maker's push service is
 * outside this app, so registering does nothing and the Umeng (ACCS) channel carries the pushes.
 */
public class HonorRegister {
    public static void register(Context context) {
    }
}
