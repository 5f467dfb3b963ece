package cn.org.bjca.anysign.android.api.core.util;

import android.content.Context;

import cn.org.bjca.anysign.core.SignatureDialogController;

/**
 * Starts the writing of a signature: its pad opens on a screen of its own.
 */
public class SealRecorder {
    /**
     * index is the internal index (a signature's Cid, or a seal's signIndex); type is "sps" for a
     * signature of SignatureAPI, "sds" for one of SealSignAPI.
     */
    public static void startSign(Context context, int index, String type) {
        SignatureDialogController.getInstance().startSign(context, index, type);
    }
}
