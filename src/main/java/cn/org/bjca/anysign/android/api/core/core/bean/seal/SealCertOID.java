package cn.org.bjca.anysign.android.api.core.core.bean.seal;

import cn.org.bjca.anysign.android.api.core.core.bean.Evidence;
import cn.org.bjca.anysign.android.api.core.domain.DataType;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The seal request's point data: its model and version, the hash algorithm, the signer's card and
 * the evidence items.
 */
public class SealCertOID {
    @Expose
    public String PROModel;
    @Expose
    public String Version;
    @Expose
    public String Hashalg;
    @Expose
    public String IDType;
    @Expose
    public String IDNumber;
    @Expose
    public ArrayList<Evidence> Evidences = new ArrayList<>();

    public void addEvidence(int id, String content, DataType dataType, String mimeType) {
        Evidences.add(new Evidence(id, dataType.name(), mimeType, content));
    }
}
