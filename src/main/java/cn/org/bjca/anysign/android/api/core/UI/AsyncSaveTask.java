package cn.org.bjca.anysign.android.api.core.UI;

import android.graphics.Matrix;

/**
 * Redraws the saved copy of the canvas through the canvas matrix, then marks the save done.
 */
class AsyncSaveTask implements Runnable {
    final SignatureView view;
    final Matrix matrix;

    AsyncSaveTask(SignatureView view, Matrix matrix) {
        this.view = view;
        this.matrix = matrix;
    }

    @Override
    public void run() {
        view.clearBitmap();
        view.canvas.drawBitmap(view.savedBitmap, matrix, null);
        view.postInvalidate();
        view.saving = false;
    }
}
