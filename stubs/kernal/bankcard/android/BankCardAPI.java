// Stand-in for the native bank-card recogniser (kernal.bankcard.android.BankCardAPI, a vendor .so
// not to be had). It reads no digits: it finds the card's four edges around the scan window from
// the frame's brightness, and reports every card number and bank as not found.
package kernal.bankcard.android;

public class BankCardAPI {
    /** Smallest brightness step (0-255) across a window side that counts as a card edge. */
    private static final int EDGE_STEP = 40;
    /** The scan window; the native kernel keeps one for the process, whichever object set it. */
    private static int[] roi;

    public int WTInitCardKernal(String devcode, int type) {
        return 0;
    }

    public String GetKernalVersion() {
        return "stand-in";
    }

    public int WTSetROI(int[] roi, int previewWidth, int previewHeight) {
        BankCardAPI.roi = roi.clone();
        return 0;
    }

    public int WTUnInitCardKernal() {
        return 0;
    }

    public int SetFilterInvalidCard(int filter) {
        return 0;
    }

    public int SetExpiryDateFlag(int flag) {
        return 0;
    }

    /**
     * Sets edges[0..3] (left, top, right, bottom) to 1 where the frame has a card edge near that
     * side of the scan window. Card number, expiry date and number strip stay empty, so the return
     * code is never 0 (0 = number read).
     */
    public int RecognizeNV21(byte[] nv21, int width, int height, int[] edges, char[] cardNo, int cardNoLength,
                             int[] orientation, int[] numberStrip, char[] expiryDate) {
        int[] r = roi != null ? roi : new int[]{width / 10, height / 10, width * 9 / 10, height * 9 / 10};
        int mx = Math.max(2, (r[2] - r[0]) / 10), my = Math.max(2, (r[3] - r[1]) / 10);
        edges[0] = hasEdge(nv21, width, height, r[0], r[1], r[3], mx, true);
        edges[1] = hasEdge(nv21, width, height, r[1], r[0], r[2], my, false);
        edges[2] = hasEdge(nv21, width, height, r[2], r[1], r[3], mx, true);
        edges[3] = hasEdge(nv21, width, height, r[3], r[0], r[2], my, false);
        orientation[0] = 0;
        return 1;
    }

    /** Bank-info record "$bank$card name$bank code$card type$": " " in each field, bank unknown. */
    public String GetBankInfo(String cardNumber) {
        return "$ $ $ $ $";
    }

    /**
     * 1 if, within margin of line pos, the mean brightness over the middle half of [from, to]
     * steps by EDGE_STEP or more between two neighbouring 3-pixel bands across the line.
     */
    private static int hasEdge(byte[] y, int width, int height, int pos, int from, int to, int margin, boolean vertical) {
        int a = from + (to - from) / 4, b = to - (to - from) / 4;
        int limit = vertical ? width : height;
        for (int p = Math.max(3, pos - margin); p <= Math.min(limit - 4, pos + margin); p++) {
            long before = 0, after = 0;
            for (int q = a; q < b; q++) {
                for (int d = 1; d <= 3; d++) {
                    before += luma(y, width, height, vertical, p - d, q);
                    after += luma(y, width, height, vertical, p + d, q);
                }
            }
            if (b > a && Math.abs(before - after) / (3L * (b - a)) >= EDGE_STEP) {
                return 1;
            }
        }
        return 0;
    }

    private static int luma(byte[] y, int width, int height, boolean vertical, int across, int along) {
        int x = vertical ? across : along, row = vertical ? along : across;
        x = Math.max(0, Math.min(width - 1, x));
        row = Math.max(0, Math.min(height - 1, row));
        return y[row * width + x] & 0xff;
    }
}
