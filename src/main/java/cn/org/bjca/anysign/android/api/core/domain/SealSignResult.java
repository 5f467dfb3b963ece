package cn.org.bjca.anysign.android.api.core.domain;

import android.graphics.Bitmap;

/**
 * Outcome of a seal signature or its comment.
 */
public class SealSignResult {
    public int signIndex;
    public int commentIndex;
    public SignatureType signType;
    public int resultCode;
    public Bitmap signature;
}
