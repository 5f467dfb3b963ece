package cn.org.bjca.anysign.android.api.core.domain;

/**
 * Kind of a biometric evidence item kept with a signature.
 */
public enum BioType {
    /** A photo taken by the pad's camera while signing. */
    SIGNATURE_ACTION_PHOTO,
    /** Anything the caller adds, such as the signer's face picture. */
    OTHER_TYPES_OF_EVIDENCE
}
