package cn.org.bjca.anysign.android.api.core.core.bean;

import com.google.gson.annotations.Expose;

/**
 * One evidence item of a signature's point data: its id, kind, MIME type and encoded content.
 */
public class Evidence {
    @Expose
    public int Id;
    @Expose
    public String Type;
    @Expose
    public String Format;
    @Expose
    public String Content;

    public Evidence(int id, String type, String format, String content) {
        Id = id;
        Type = type;
        Format = format;
        Content = content;
    }
}
