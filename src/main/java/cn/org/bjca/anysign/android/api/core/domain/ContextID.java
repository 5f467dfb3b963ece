package cn.org.bjca.anysign.android.api.core.domain;

/**
 * Ranges of internal ids (Cid): signatures 200-299, comments 300-399, data items 500-599. Callers'
 * positions are shifted into these ranges, so positions 0 to 99 are valid.
 */
public class ContextID {
    public static boolean isSingleInput(int cid) {
        return cid >= 200 && cid < 300;
    }

    public static boolean isMassInput(int cid) {
        return cid >= 300 && cid < 400;
    }

    public static boolean isDataInput(int cid) {
        return cid >= 500 && cid < 600;
    }
}
