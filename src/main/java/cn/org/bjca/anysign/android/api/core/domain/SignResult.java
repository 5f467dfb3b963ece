package cn.org.bjca.anysign.android.api.core.domain;

import android.graphics.Bitmap;

/**
 * Outcome of a signature or comment: the caller's position, the kind, 0 or an error code, the
 * image, and when recorded the stroke track and a camera photo.
 */
public class SignResult {
    public int signIndex;
    public SignatureType signType;
    public int resultCode;
    public Bitmap signature;
    public String pointStack;
    public byte[] eviPic;
}
