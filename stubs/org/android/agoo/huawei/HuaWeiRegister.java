package org.android.agoo.huawei;

import android.app.Application;

/**
 * Stand-in for Umeng's Huawei push channel (not served here): the phone maker's push service is
 * outside this app, so registering does nothing and the Umeng (ACCS) channel carries the pushes.
 */
public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
