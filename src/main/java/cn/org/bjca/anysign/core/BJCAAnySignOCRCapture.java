package cn.org.bjca.anysign.core;

/**
 * Settings of the handwriting-recognition service: its address, the caller's ids, the language,
 * the similarity wanted, the text and the number of candidates.
 */
public class BJCAAnySignOCRCapture {
    public enum OcrLanguage {
        CHS,
        CHT
    }

    /** URL the strokes are posted to. */
    public String IPAddress;
    public String appID;
    public String serviceID;
    public OcrLanguage language = OcrLanguage.CHS;
    public String resolution;
    public String text = "";
    public int count = 10;
}
