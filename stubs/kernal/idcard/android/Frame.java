// Stand-in for the native ID-card recogniser's detected-outline record (kernal.idcard.android.Frame).
package kernal.idcard.android;

/** Corners of a detected document in view coordinates (left/right, top/bottom). */
public class Frame {
    public int ltStartX, ltStartY, rtStartX, rtStartY, lbStartX, lbStartY, rbStartX, rbStartY;
}
