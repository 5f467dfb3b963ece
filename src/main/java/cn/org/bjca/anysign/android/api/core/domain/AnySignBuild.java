package cn.org.bjca.anysign.android.api.core.domain;

/**
 * Build-wide settings the callers may change before starting a session.
 */
public class AnySignBuild {
    /** Certificate algorithm named in the signature request ("RSA" or "SM2"). */
    public static String Default_Cert_EncAlg = "RSA";
    /** Certificate algorithm of the seal request; it picks the evidence hash algorithm. */
    public static String SealSign_Default_Cert_EncAlg = "RSA";
    /** Scale of the stored signature image on screens below 2.9 px per dp. */
    public static float SIG_SCALE_RATIO = 1.5f;
}
