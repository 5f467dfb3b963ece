package cn.org.bjca.anysign.android.api.core.core.constants;

/**
 * Stroke styles of the handwriting renderer.
 */
public class StrokeConstants {
    /** Anti-aliased strokes with round ends and joins. */
    public static final int AAROUND = 1;
}
