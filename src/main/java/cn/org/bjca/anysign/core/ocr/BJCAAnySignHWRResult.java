package cn.org.bjca.anysign.core.ocr;

/**
 * The recognition answer: an error code ("0" for success) and the candidates as character codes,
 * each candidate ended by "0".
 */
public class BJCAAnySignHWRResult {
    public String errCode;
    public String[] result;
}
