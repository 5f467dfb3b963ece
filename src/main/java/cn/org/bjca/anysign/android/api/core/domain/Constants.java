package cn.org.bjca.anysign.android.api.core.domain;

/**
 * Values written into the seal request's point data.
 */
public class Constants {
    public static final String SealSign_Point_version = "1.0";
    public static final String SealSign_Default_Point_HashAlg_SHA1 = "SHA1";
    public static final String SealSign_Default_Point_HashAlg_SM3 = "SM3";
}
