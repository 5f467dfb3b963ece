package cn.org.bjca.anysign.android.api.core.domain;

/**
 * Signing pad layouts: one canvas for the whole signature, or one character at a time.
 */
public enum SignInputType {
    Normal,
    SuperSign
}
