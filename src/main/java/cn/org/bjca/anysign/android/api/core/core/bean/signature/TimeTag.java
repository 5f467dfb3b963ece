package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import com.google.gson.annotations.Expose;

/**
 * Asks for the signing time to be printed next to the signature image, in the given date format.
 */
public class TimeTag {
    public enum Position {
        below_sign_img
    }

    @Expose
    public String Pos;
    @Expose
    public String Format;

    public TimeTag(Position position, String dateFormat) {
        Pos = position.name();
        Format = dateFormat;
    }
}
