package cn.org.bjca.anysign.core.ocr;

/**
 * The handwriting part of a recognition request: the strokes as "x","y" pairs, "-1","0" between
 * strokes and "-1","-1" at the end.
 */
public class BJCAAnySignHWRInfo {
    public int type;
    public String lang;
    public String similar;
    public String text;
    public int hwrNum;
    public String[] strokes;
}
