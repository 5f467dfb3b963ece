package cn.org.bjca.anysign.android.api.core;

import com.google.gson.annotations.Expose;

/**
 * A company seal (cachet) of an application, placed by its rule.
 */
public class CachetObj {
    @Expose
    public Signer Signer;
    @Expose
    public SignRule CachetSignRule;
    @Expose
    public String AppName;
}
