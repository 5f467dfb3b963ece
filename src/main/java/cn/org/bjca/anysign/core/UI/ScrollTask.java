/*
 * Runs on its own thread to shift the signature left by half the canvas width: it erases the
 * view's bitmap, redraws the saved snapshot through the translated matrix, then asks for a repaint
 * with postInvalidate.
 */
package cn.org.bjca.anysign.core.UI;

import android.graphics.Matrix;

final class ScrollTask implements Runnable {
    private SignatureView view;
    private Matrix matrix;

    ScrollTask(SignatureView view, Matrix matrix) {
        this.view = view;
        this.matrix = matrix;
    }

    @Override
    public final void run() {
        view.clearBitmap();
        matrix.postTranslate(-view.halfWidth, 0);
        view.canvas.drawBitmap(view.snapshot, matrix, null);
        view.postInvalidate();
        try {
            Thread.sleep(10L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
