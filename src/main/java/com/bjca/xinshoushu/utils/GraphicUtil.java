package com.bjca.xinshoushu.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Geometry of handwriting and the smoothing of a drawn signature's edges.
 */
public class GraphicUtil {
    public static float calJoinedVelocity(float vx, float vy) {
        return (float) Math.sqrt(vx * vx + vy * vy);
    }

    public static double calculateDistance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Softens stroke edges in place: an empty or faint pixel next to ink takes the ink's colour
     * with a third of the average alpha around it, so edges fade out instead of stepping.
     */
    public static void SmoothBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int[] dst = src.clone();
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                int sum = 0;
                int ink = 0;
                for (int dy = -w; dy <= w; dy += w) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int p = src[i + dy + dx];
                        sum += Color.alpha(p);
                        if (Color.alpha(p) > Color.alpha(ink)) {
                            ink = p;
                        }
                    }
                }
                int alpha = sum / 27;
                if (alpha > Color.alpha(src[i])) {
                    dst[i] = (ink & 0x00FFFFFF) | alpha << 24;
                }
            }
        }
        bitmap.setPixels(dst, 0, w, 0, 0, w, h);
    }
}
