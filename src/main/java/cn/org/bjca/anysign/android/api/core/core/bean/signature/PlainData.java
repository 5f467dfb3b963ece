package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import com.google.gson.annotations.Expose;

/**
 * A signature's point data: the signer, the stroke track and the evidence.
 */
public class PlainData {
    @Expose
    public CertOID CertOID;
}
