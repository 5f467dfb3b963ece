package cn.org.bjca.anysign.android.api.core.core.bean.seal;

import com.google.gson.annotations.Expose;

/**
 * A seal signature's point data.
 */
public class SealPlainData {
    @Expose
    public SealCertOID CertOID;
}
