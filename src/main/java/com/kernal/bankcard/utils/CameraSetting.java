package com.kernal.bankcard.utils;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.View;

/**
 * 相机与屏幕参数。Sizes are landscape (width >= height), the way the scan screen runs.
 */
public class CameraSetting {
	/** whole screen */
	public static int srcWidth, srcHeight;
	/** part of the screen the app may draw on (smaller on screens with a notch or a navigation bar) */
	public static int surfaceWidth, surfaceHeight;
	/** chosen preview size */
	public static int preWidth, preHeight;

	public static void hiddenVirtualButtons(View decorView) {
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public static void setScreenSize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point real = new Point(), usable = new Point();
		display.getRealSize(real);
		display.getSize(usable);
		srcWidth = Math.max(real.x, real.y);
		srcHeight = Math.min(real.x, real.y);
		surfaceWidth = Math.max(usable.x, usable.y);
		surfaceHeight = Math.min(usable.x, usable.y);
	}

	/** picks the preview size closest to the screen's shape, the larger on a tie */
	public static void getCameraPreParameters(Camera camera) {
		double screen = (double) srcWidth / Math.max(1, srcHeight);
		Camera.Size best = null;
		for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
			if (best == null || Math.abs((double) size.width / size.height - screen) < Math.abs((double) best.width / best.height - screen)
					|| ((double) size.width / size.height == (double) best.width / best.height && size.width > best.width)) {
				best = size;
			}
		}
		preWidth = best.width;
		preHeight = best.height;
	}

	/** stops and releases the camera; returns null for the caller's field */
	public static Camera closeCamera(Camera camera) {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
		}
		return null;
	}
}
