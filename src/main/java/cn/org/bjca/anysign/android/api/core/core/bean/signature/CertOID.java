package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import com.google.gson.annotations.Expose;

/**
 * The signer's card type and number with the biometric data taken while signing.
 */
public class CertOID {
    @Expose
    public String IDType;
    @Expose
    public String IDNumber;
    @Expose
    public BioFeature BioFeature;
}
