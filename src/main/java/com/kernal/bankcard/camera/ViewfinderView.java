/*
 * Draws the bank-card scan frame over the camera preview. Each setter stores one edge flag and
 * requests a redraw through postInvalidate, which can be called off the UI thread. onDraw works
 * the frame out again from the view's current size, darkens the four bands around it and strokes
 * each side: thick green when its flag is 1, thin white otherwise.
 */
package com.kernal.bankcard.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 银行卡扫描框。Dims the screen outside the scan window (the recogniser's ROI: 16%-85% of the
 * width, 0.41 x width high, centred) and draws each side green once the card's edge lies on it.
 */
public final class ViewfinderView extends View {
	private final Paint paint = new Paint();
	/**
	 * Edge flags; only the value 1 counts as found, and any other value draws that side white.
	 */
	private int leftLine, topLine, rightLine, bottomLine;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLeftLine(int leftLine) {
		this.leftLine = leftLine;
		postInvalidate();
	}

	public void setTopLine(int topLine) {
		this.topLine = topLine;
		postInvalidate();
	}

	public void setRightLine(int rightLine) {
		this.rightLine = rightLine;
		postInvalidate();
	}

	public void setBottomLine(int bottomLine) {
		this.bottomLine = bottomLine;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// The cast comes before the halving: on a 1000 x 600 view the frame spans x 160..850 and y
		// (int)(189.95)/2 = 94 to (int)(1010.05)/2 = 505.
		Rect frame = new Rect((int) (w * 0.16), (int) (h - w * 0.41004673) / 2, (int) (w * 0.85),
				(int) (h + w * 0.41004673) / 2);
		// Translucent black; the top and bottom bands span the full width, and the side bands fill
		// only the frame's height, so no area is darkened twice.
		paint.setColor(0x99000000);
		canvas.drawRect(0, 0, w, frame.top, paint);
		canvas.drawRect(0, frame.bottom, w, h, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
		side(canvas, leftLine, frame.left, frame.top, frame.left, frame.bottom);
		side(canvas, topLine, frame.left, frame.top, frame.right, frame.top);
		side(canvas, rightLine, frame.right, frame.top, frame.right, frame.bottom);
		side(canvas, bottomLine, frame.left, frame.bottom, frame.right, frame.bottom);
	}

	private void side(Canvas canvas, int found, int x1, int y1, int x2, int y2) {
		paint.setColor(found == 1 ? Color.GREEN : Color.WHITE);
		paint.setStrokeWidth(found == 1 ? 8 : 2);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}
}
