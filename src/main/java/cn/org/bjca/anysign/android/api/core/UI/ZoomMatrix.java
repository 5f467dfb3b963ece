/*
 * Wraps an Android Matrix and mirrors its zoom and pan in scale and translate fields so callers
 * can read them back. Incremental calls post changes onto the matrix. setTarget and applyTarget
 * instead reset the matrix and rebuild it from the stored target, so the fields match the matrix
 * only while it is changed through this class.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.graphics.Matrix;

public class ZoomMatrix {

	private Matrix matrix;

	public ZoomMatrix(Matrix matrix) {
		this.matrix = matrix;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	private float scale = 1f;
	public float pivotX;
	public float pivotY;

	public void zoom(float factor) {
		scale *= factor;
		matrix.postScale(factor, factor);
	}

	public void scaleAt(float factor, float pivotX, float pivotY) {
		scale *= factor;
		matrix.postScale(factor, factor, pivotX, pivotY);
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	/**
	 * The change is posted relative to the current scale: going from 2 to 3 posts a factor of 1.5.
	 */
	public void setScale(float newScale, float pivotX, float pivotY) {
		float relative = newScale / scale;
		matrix.postScale(relative, relative, pivotX, pivotY);
		this.scale = newScale;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	private float translateX = 0f;
	private float translateY = 0f;

	/**
	 * Only the difference from the last recorded position is posted, so repeated calls with the
	 * same point add nothing.
	 */
	public boolean translateTo(float x, float y) {
		boolean result = matrix.postTranslate(x - translateX, y - translateY);
		translateX = x;
		translateY = y;
		return result;
	}

	public boolean translateBy(float x, float y) {
		translateX += x;
		translateY += y;
		return matrix.postTranslate(x, y);
	}

	private float targetX = 0f;
	private float targetY = 0f;
	private float targetScale = 1f;

	public void setTarget(float targetX, float targetY, float targetScale) {
		this.targetX = targetX;
		this.targetY = targetY;
		// The target scale is multiplied by the argument, not replaced by it.
		this.targetScale *= targetScale;
		applyTarget();
	}

	public void applyTarget() {
		Matrix m = matrix;
		this.translateX = targetX;
		this.translateY = targetY;
		this.scale = targetScale;
		m.reset();
		// Scaling comes before translating, so the translation is not itself scaled.
		m.postScale(scale, scale);
		m.postTranslate(translateX, translateY);
	}

	public float getRelativeScale() {
		return scale / targetScale;
	}

	public float getTargetScale() {
		return targetScale;
	}

	public float getScale() {
		return scale;
	}

	public float getTranslateY() {
		return translateY;
	}

	public float getTranslateX() {
		return translateX;
	}

	public float getTargetY() {
		return targetY;
	}

	public float getTargetX() {
		return targetX;
	}
}
