package cn.org.bjca.anysign.android.api.core;

import com.google.gson.annotations.Expose;

/**
 * A data item of the request: Base64 (no wrap) content and its MIME type, under its id.
 */
public class DataObj {
    @Expose
    public int Cid;
    @Expose
    public String Data;
    @Expose
    public String Format;
    public boolean nessesary;
}
