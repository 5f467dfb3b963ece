/*
 * Finishes a stroke after a pause: optionally smooths the bitmap, repaints the dirty area padded
 * by 16 px, resets those bounds to inverted, cancels the view's stroke timer and calls its finish
 * listener.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import cn.org.bjca.anysign.android.api.core.support.DelayTask;

import com.bjca.xinshoushu.utils.GraphicUtil;

class StrokeEndTask extends DelayTask {

	final SignatureView view;
	StrokeEndTask(SignatureView view, int interval){
		
		super(interval);
		this.view = view;

	}
	
	
	@Override
	public void onTimeout() {

		if (view.antialias) {
			GraphicUtil.SmoothBitmap(view.bitmap);
		}

		int w = 16;
		view.dirtyRect.set(Math.round(view.dirtyMinX) - w,
				Math.round(view.dirtyMinY) - w, Math.round(view.dirtyMaxX) + w, Math.round(view.dirtyMaxY) + w);

		// Reset after building the rect so the next stroke starts a fresh dirty area.
		view.dirtyMaxX = 0;
		view.dirtyMinX = view.canvasWidth;
		
		view.dirtyMaxY = 0;
		view.dirtyMinY = view.canvasHeight;
		
		view.postInvalidate(view.dirtyRect.left, view.dirtyRect.top, view.dirtyRect.right,
				view.dirtyRect.bottom);
		
		view.strokeTimer.cancel();
		
		if(view.finishListener!=null){
			view.finishListener.onFinish();
		}
	}

}
