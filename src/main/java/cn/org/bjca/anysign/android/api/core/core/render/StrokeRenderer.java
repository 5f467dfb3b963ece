package cn.org.bjca.anysign.android.api.core.core.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import cn.org.bjca.anysign.android.api.core.core.constants.StrokeConstants;

import java.util.ArrayList;

/**
 * Draws a stroke whose width follows the writing speed: the points added since the last draw are
 * joined to the stroke so far, each segment as wide as its end point. A transparent pen colour
 * erases.
 */
public class StrokeRenderer {
    private final float maxWidth;
    private final boolean round;
    private final ArrayList<float[]> pending = new ArrayList<>();
    private float[] last;
    private int color = Color.BLACK;

    public StrokeRenderer(Context context, int style, float maxWidth) {
        this.maxWidth = maxWidth;
        this.round = style == StrokeConstants.AAROUND;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void addPoint(float x, float y, long time, float width) {
        pending.add(new float[]{x, y, Math.min(width, maxWidth)});
    }

    public void draw(View view, Canvas canvas, Paint paint) {
        paint.setColor(color);
        paint.setXfermode(Color.alpha(color) == 0 ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        paint.setAntiAlias(round);
        paint.setStrokeCap(round ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        for (float[] point : pending) {
            paint.setStrokeWidth(point[2]);
            if (last == null) {
                canvas.drawPoint(point[0], point[1], paint);
            } else {
                canvas.drawLine(last[0], last[1], point[0], point[1], paint);
            }
            last = point;
        }
        pending.clear();
        view.invalidate();
    }

    public void endStroke() {
        pending.clear();
        last = null;
    }
}
