/*
 * Top-level body of a recognition request, with the strokes and settings in hwrInfo.
 */
package cn.org.bjca.anysign.core.ocr;

/**
 * The recognition request.
 */
public class BJCAAnySignHWRRoot {
    public String version;
    public String transID;
    public String encKey;
    public String userID;
    public String serviceID;
    public BJCAAnySignHWRInfo hwrInfo;
}
