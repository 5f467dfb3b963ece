/*
 * Backs a single signature input. The constructor copies the size, pen and title settings of a
 * SignatureObj or SealSignObj into a SignDialogAttribute, then builds a SignatureView sized from
 * those dip values. The caller shows getDoodleView, lets the user draw, then ends with confirm,
 * cancel or dismiss. Confirm and cancel also finish the activity held in the static mActivity,
 * which must be set through setmActivity beforehand and is set back to null afterwards. The result
 * can be read as a bitmap through getOrignalSignature or scaleSignature.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.api.core.UI.Interface.SignInputCallback;
import cn.org.bjca.anysign.android.api.core.UI.SignatureView;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

public abstract class AbsSingleInputApi implements ISingleInputApi, SignInputCallback {
	/**
	 * Shared by every instance. Confirm and cancel finish it and set it back to null, so it has to
	 * be set again before the next session.
	 */
	protected static Activity mActivity;
	protected SignatureView doodleView;
	private ConfigManager configManager;
	protected Activity activity;
	private SignatureObj signatureObj;
	private SignDialogAttribute dialogAttribute;
	/**
	 * Target box for scaleSignature in pixels, converted from the single_width and single_height
	 * dip settings.
	 */
	private float singleWidthPx;
	private float singleHeightPx;
	private OnConfirmListener confirmListener;

	/**
	 * copyAttributes has to run first, because initDoodleView reads the attribute object it fills.
	 */
	public AbsSingleInputApi(Activity activity, Object object) throws Throwable {
		assert null != object;
		this.activity = activity;
		copyAttributes(object);
		initDoodleView(dialogAttribute);
	}

	private void initDoodleView(SignDialogAttribute signDialogAttribute) throws Throwable {
		this.dialogAttribute = signDialogAttribute;
		configManager = ConfigManager.getInstance(activity);
		singleWidthPx = configManager.dipToPixel(signDialogAttribute.single_width);
		singleHeightPx = configManager.dipToPixel(signDialogAttribute.single_height);
		int width = configManager.dipToPixel(signDialogAttribute.single_dialog_width);
		int height = configManager.dipToPixel(signDialogAttribute.single_dialog_height);
		// The view is sized from the dialog dimensions, while single_width and single_height only
		// set the scaling box kept above.
		doodleView = new SignatureView(activity,
				configManager, width, height,
				true, SignatureView.MODE_SINGLE, signDialogAttribute.antialias, false);
	}

	/**
	 * An object that is neither a SignatureObj nor a SealSignObj leaves the attribute with its
	 * default values. Only a SignatureObj is kept, for confirm to write track data into.
	 */
	private void copyAttributes(Object object) {
		dialogAttribute = new SignDialogAttribute();

		if (object instanceof SignatureObj) {
			signatureObj = (SignatureObj) object;
			dialogAttribute.antialias = signatureObj.antialias;
			dialogAttribute.penColor = signatureObj.penColor;
			dialogAttribute.single_dialog_height = signatureObj.single_dialog_height;
			dialogAttribute.single_dialog_width = signatureObj.single_dialog_width;
			dialogAttribute.single_height = signatureObj.single_height;
			dialogAttribute.single_width = signatureObj.single_width;
			dialogAttribute.title = signatureObj.title;
			dialogAttribute.titleSpanFromOffset = signatureObj.titleSpanFromOffset;
			dialogAttribute.titleSpanToOffset = signatureObj.titleSpanToOffset;
		} else if (object instanceof SealSignObj) {
			SealSignObj sealSignObj = (SealSignObj) object;
			dialogAttribute.antialias = sealSignObj.antialias;
			dialogAttribute.penColor = sealSignObj.penColor;
			dialogAttribute.single_dialog_height = sealSignObj.single_dialog_height;
			dialogAttribute.single_dialog_width = sealSignObj.single_dialog_width;
			dialogAttribute.single_height = sealSignObj.single_height;
			dialogAttribute.single_width = sealSignObj.single_width;
			dialogAttribute.title = sealSignObj.title;
			dialogAttribute.titleSpanFromOffset = sealSignObj.titleSpanFromOffset;
			dialogAttribute.titleSpanToOffset = sealSignObj.titleSpanToOffset;
		}
	}

	/**
	 * Passes both box sides through the config manager again; each call works on the current pixel
	 * values, not on the dip originals.
	 */
	public void adjustViewDip() {
		singleWidthPx = configManager.getFitPxSize(singleWidthPx);
		singleHeightPx = configManager.getFitPxSize(singleHeightPx);
	}

	/**
	 * The listener is told before the drawing is cleared and the hosting activity is finished.
	 */
	public void cancel() {
		if (confirmListener != null) {
			confirmListener.onCancel();
		}
		clearDrawing();
		mActivity.finish();
		mActivity = null;
	}

	public void clearDrawing() {
		if (doodleView != null)
			doodleView.clearSignature();
	}

	/**
	 * An empty pad shows a centered toast and returns, so neither the listener nor the activity is
	 * touched.
	 */
	public void confirm() {
		if (!doodleView.drawn) {
			Toast vToast = Toast.makeText(activity, "请输入签名信息", Toast.LENGTH_LONG);
			vToast.setGravity(Gravity.CENTER, 0, 0);
			vToast.show();
			return;
		}
		// Track data is encoded while the pad still holds the strokes, because clearDrawing
		// further down wipes them.
		if (null != signatureObj) {
			// The first confirm creates the encoded track info; later ones write into the existing
			// Points object.
			if (signatureObj.Points == null) {
				signatureObj.Points = GenUtil.getEncodedTrackInfo(signatureObj.Signer,
						signatureObj.penColor, doodleView.getSignData(),
						doodleView.getPointCount(), signatureObj.single_dialog_width,
						signatureObj.single_dialog_height);
			} else {
				GenUtil.setEncodedTrackInfo(signatureObj.Signer, signatureObj.Points,
						signatureObj.penColor, doodleView.getSignData(),
						doodleView.getPointCount(), signatureObj.single_dialog_width,
						signatureObj.single_dialog_height);
			}

			if (signatureObj.enableSignatureRecording) {
				signatureObj.pointStrackString = doodleView.getSignData();
			}
		}
		if (confirmListener != null) {
			confirmListener.onConfirm();
		}
		clearDrawing();
		mActivity.finish();
		mActivity = null;
	}

	public void destroy() {
		if (doodleView != null) {
			doodleView.release();
		}
	}

	/**
	 * Unlike cancel and confirm, this leaves the activity running.
	 */
	public void dismiss() {
		if (confirmListener != null) {
			confirmListener.onDismiss();
		}
		clearDrawing();
	}

	public View getDoodleView() {
		return doodleView;
	}

	public Bitmap getOrignalSignature() throws Throwable {
		if (doodleView == null) {
			return null;
		}
		return doodleView.cropSignature(null);
	}

	public boolean isDrawn() {
		if (doodleView != null)
			return doodleView.drawn;

		return false;
	}

	/**
	 * Fits the cropped signature into the singleWidthPx by singleHeightPx box, keeping its aspect
	 * ratio, and never enlarges it. Example: a 300 by 100 box (ratio 3) and a 600 by 400 bitmap
	 * (ratio 1.5) take the first branch, giving scale 100 / 400 = 0.25 and a 150 by 100 result.
	 */
	public Bitmap scaleSignature(float scale) throws Throwable {
		if (doodleView == null) {
			return null;
		}
		Bitmap vBS = doodleView.cropSignature(null);
		float vBW = vBS.getWidth();
		float vBH = vBS.getHeight();
		Matrix vMatrix = new Matrix();
		// The bitmap side that is relatively longer than the box decides the scale. If that side
		// already fits, the crop is returned as is.
		if (singleWidthPx / singleHeightPx > vBW / vBH) {
			if (vBH < singleHeightPx) {
				return vBS;
			}
			float sc = singleHeightPx / vBH;
			vMatrix.postScale(sc, sc);
		} else {
			if (vBW < singleWidthPx) {
				return vBS;
			}
			float sc = singleWidthPx / vBW;
			vMatrix.postScale(sc, sc);
		}
		return Bitmap.createBitmap(vBS, 0, 0, vBS.getWidth(),
				vBS.getHeight(), vMatrix, true);
	}

	public static Activity getmActivity() {
		return mActivity;
	}

	public static void setmActivity(Activity mActivity) {
		AbsSingleInputApi.mActivity = mActivity;
	}

	public Bitmap superSignScaleSignature(float paramFloat) throws Throwable {
		return null;
	}


	@Override
	public void setOnConfirmListener(OnConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}
}
