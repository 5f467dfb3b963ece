/*
 * Runs when a drawing pause outlasts the delay: it optionally smooths the signature bitmap,
 * repaints only the touched region widened by 16 pixels, resets the view's shared dirty bounds,
 * cancels the view's stroke timer and calls the finish listener.
 */
package cn.org.bjca.anysign.core.UI;

import cn.org.bjca.anysign.android.api.core.support.DelayTask;

import com.bjca.xinshoushu.utils.GraphicUtil;

final class FinishTask extends DelayTask {
    private SignatureView view;

    FinishTask(SignatureView view, int delay) {
        super(900);
        this.view = view;

    }

    @Override
    public final void onTimeout() {

        if (view.antiAlias) {
            GraphicUtil.SmoothBitmap(view.bitmap);
        }

        // enlarge the area to repaint so the stroke edges are included
        view.dirtyRect.set(Math.round(view.dirtyLeft) - 16, Math.round(view.dirtyTop) - 16, Math.round(view.dirtyRight) + 16, Math.round(view.dirtyBottom) + 16);


        // Inverted bounds let the next touch point set every edge through onTouchEvent's min/max
        // checks.
        view.dirtyRight = 0F;
        view.dirtyLeft = view.canvasWidth;
        view.dirtyBottom = 0F;
        view.dirtyTop = view.canvasHeight;
        view.postInvalidate(view.dirtyRect.left, view.dirtyRect.top, view.dirtyRect.right, view.dirtyRect.bottom);
        this.view.strokeTimer.cancel();
        if (view.finishListener != null) {
            view.finishListener.onFinish();
        }


    }
}
