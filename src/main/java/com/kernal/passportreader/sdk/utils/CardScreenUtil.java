/*
 * Reads the current rotation of the default display from the window service; no other state or
 * setup is involved.
 */
package com.kernal.passportreader.sdk.utils;

import android.content.Context;
import android.view.WindowManager;

public class CardScreenUtil {

	/** the screen's rotation, one of Surface.ROTATION_0/90/180/270 */
	public static int getScreenOrientation(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getRotation();
	}
}
