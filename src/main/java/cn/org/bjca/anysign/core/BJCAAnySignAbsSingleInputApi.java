/*
 * Builds a single signature-input view from a BJCAAnySignSignatureObj and closes the hosting
 * activity when the user confirms or cancels. The constructor copies pen, size and title settings
 * from the signature object into a SignDialogAttribute. applyAttribute then converts the dip sizes
 * to pixels through ConfigManager and creates the SignatureView. confirm writes the recorded
 * stroke data back into the signature object before it notifies the listener, and scaleSignature
 * shrinks the cropped drawing to fit the single signature box. The activity sits in a static field
 * shared by all instances and is set to null after each finish.
 */
package cn.org.bjca.anysign.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.Interface.ISingleInputApi;
import cn.org.bjca.anysign.core.UI.Interface.DoodleCallback;
import cn.org.bjca.anysign.core.UI.SignatureView;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

public abstract class BJCAAnySignAbsSingleInputApi implements ISingleInputApi,DoodleCallback {

	private  OnConfirmListener confirmListener;
	
    private SignatureView doodleView;
	
	private ConfigManager configManager;
	
    /**
     * Static, so every instance shares one activity. cancel and confirm set it to null after
     * finishing, so a later constructor or setMyActivity call has to supply a new one before
     * applyAttribute or finish can use it.
     */
    private static Activity activity;
    
    /**
     * Size in pixels of the box that a single signature must fit into. applyAttribute converts it
     * from dip, adjustViewDip may change it, and scaleSignature reads it.
     */
    private float singleWidth;
    
    private float singleHeight;
    
    private SignDialogAttribute dialogAttribute;
    private BJCAAnySignSignatureObj  signatureObj;

	public BJCAAnySignAbsSingleInputApi(Activity activity,Object signatureObj) throws Throwable {

        // The assert only runs when assertions are enabled. Otherwise a null signatureObj fails
        // with a NullPointerException on the first field read below.
        assert (signatureObj != null);
        BJCAAnySignAbsSingleInputApi.activity = activity;
    	dialogAttribute =new SignDialogAttribute();
    	this.signatureObj=(BJCAAnySignSignatureObj)signatureObj;
    	dialogAttribute.antialias=this.signatureObj.antialias;
    	dialogAttribute.penColor=this.signatureObj.penColor;
    	dialogAttribute.penSize=this.signatureObj.penSize;
    	dialogAttribute.single_dialog_height=this.signatureObj.single_dialog_height;
    	dialogAttribute.single_dialog_width=this.signatureObj.single_dialog_width;
    	dialogAttribute.single_height=this.signatureObj.single_height;
    	dialogAttribute.single_width=this.signatureObj.single_width;
    	dialogAttribute.title=this.signatureObj.title;
    	dialogAttribute.titleSpanFromOffset=this.signatureObj.titleSpanFromOffset;
    	dialogAttribute.titleSpanToOffset=this.signatureObj.titleSpanToOffset;
    	// Must come after every field is copied, because applyAttribute reads them to size and
    	// configure the view.
    	applyAttribute(dialogAttribute);

    }
	
	/**
	 * Repeats the constructor's copying of settings but does not call applyAttribute, so the
	 * existing view and the pixel sizes keep their earlier values.
	 */
	private void loadSignatureObj(Object arg){
    	dialogAttribute =new SignDialogAttribute();
    	signatureObj=(BJCAAnySignSignatureObj)arg;
    	dialogAttribute.antialias=signatureObj.antialias;
    	dialogAttribute.penColor=signatureObj.penColor;
    	dialogAttribute.penSize=signatureObj.penSize;
    	dialogAttribute.single_dialog_height=signatureObj.single_dialog_height;
    	dialogAttribute.single_dialog_width=signatureObj.single_dialog_width;
    	dialogAttribute.single_height=signatureObj.single_height;
    	dialogAttribute.single_width=signatureObj.single_width;
    	dialogAttribute.title=signatureObj.title;
    	dialogAttribute.titleSpanFromOffset=signatureObj.titleSpanFromOffset;
    	dialogAttribute.titleSpanToOffset=signatureObj.titleSpanToOffset;
	}
	
    private void applyAttribute(SignDialogAttribute dialogAttribute) throws Throwable {
        this.dialogAttribute = dialogAttribute;
        configManager = ConfigManager.getInstance(activity);
        // dipToPixel turns the dip values stored on the signature object into screen pixels for
        // this device.
        singleWidth = configManager.dipToPixel(dialogAttribute.single_width);
        singleHeight = configManager.dipToPixel(dialogAttribute.single_height);
        int dialog_with = configManager
                .dipToPixel(dialogAttribute.single_dialog_width);
        int dialog_height = configManager
                .dipToPixel(dialogAttribute.single_dialog_height);
        // Replaces any earlier view. The view is sized by the dialog dimensions, not by the single
        // signature box.
        doodleView = new SignatureView(activity, configManager, dialog_with,
                dialog_height, true, 1, dialogAttribute.antialias);
        doodleView.setPenColor(this.dialogAttribute.penColor);
        doodleView.setSpeedLevel(this.dialogAttribute.penSize);

	
    }

    public static void setMyActivity(Activity activity) {
        BJCAAnySignAbsSingleInputApi.activity = activity;
    }
    
    @Override
    public void adjustViewDip() {

        // Each call feeds the previous result back into getFitPxSize, so calling this twice
        // applies the adjustment twice.
        singleWidth = configManager.getFitPxSize(singleWidth);
        singleHeight = configManager.getFitPxSize(singleHeight);
    }

	@Override
	public void setOnConfirmListener(OnConfirmListener l) {
		this.confirmListener = l;
	}
	
    @Override
    public void clearDrawing() {
        if (doodleView != null)
        	doodleView.clearSignature();
    }

    @Override
    public void cancel() {

		// The listener is told before the drawing is cleared and the activity is finished.
		if (confirmListener != null)
			confirmListener.onCancel();
        clearDrawing();
        if (activity != null) {
            activity.finish();
            activity = null;
        }
    }

    @Override
    public void confirm() {
    	 // Needs applyAttribute to have created doodleView, since there is no null check here.
    	 // With an empty drawing, a centred toast is shown and the method returns without
    	 // notifying anyone or finishing.
    	 if (!doodleView.hasContent) {
	         Toast toast = Toast.makeText(doodleView.getContext(), "请输入签名信息", Toast.LENGTH_LONG);
	         toast.setGravity(Gravity.CENTER, 0, 0);
	         toast.show();
	         return;
    	 }
        if (this.signatureObj != null) {
        	// The strokes are stored before onConfirm runs, so the listener can read them from the
        	// signature object.
        	this.signatureObj.pointStrackString=doodleView.getRecordedData();
        }
		if (confirmListener != null)
			confirmListener.onConfirm();
        clearDrawing();
        if (activity != null) {
            activity.finish();
            activity = null;
        }

    }
    
    @Override
    public void setAnimation(int animation) {
    }

	@Override
	public Bitmap superSignScaleSignature(float factor) throws Throwable {
		
		return null;
		
	}

    @Override
    public Bitmap scaleSignature(float factor) throws Throwable {

        if (doodleView == null) {
            return null;
        }
        Bitmap sBitmap = doodleView.cropSignature((Rect) null);
        float width = sBitmap.getWidth();
        float height = sBitmap.getHeight();
        Matrix matrix = new Matrix();
		// Scales down along whichever side is limiting and never enlarges. The factor argument is
		// overwritten. Example with a 150x120 box (ratio 1.25) and a 300x200 drawing (ratio 1.5):
		// the else branch gives factor 150/300 = 0.5, so the result is 150x100. A 100x200 drawing
		// (ratio 0.5) takes the first branch: factor 120/200 = 0.6, giving 60x120.
		if ((singleWidth / singleHeight) > (width / height)) {
			// The limiting side already fits, so the original bitmap is returned unscaled.
			if (height < singleHeight)
				return sBitmap;
			factor = singleHeight / height;
			matrix.postScale(factor, factor);
		} else {
			if (width < singleWidth)
				return sBitmap;
			factor = singleWidth / width;
			matrix.postScale(factor, factor);
		}
        sBitmap = Bitmap.createBitmap(sBitmap, 0, 0, sBitmap.getWidth(),
                sBitmap.getHeight(), matrix, true);
        return sBitmap;
    }

    @Override
    public View getDoodleView() {
        return doodleView;
    }

    @Override
    public boolean isDrawn() {
        return doodleView != null ? doodleView.hasContent : false;
    }

    /**
     * Unlike cancel and confirm, this does not finish the activity or clear the static reference.
     */
    @Override
    public void dismiss() {
		if (confirmListener != null)
			confirmListener.onDismiss();
        clearDrawing();
    }

    @Override
    public void destroy() {
        if (doodleView != null)
            doodleView.destroy();
    }

	@Override
	public Bitmap getOrignalSignature() throws Throwable {
        if (doodleView == null) {
            return null;
        }
        Bitmap sBitmap = doodleView.cropSignature((Rect) null);
        return sBitmap;
	}


    /**
     * Returns the object that confirm writes pointStrackString into.
     */
    public BJCAAnySignSignatureObj getmToShow_sign() {
		return signatureObj;
	}


	public void setmToShow_sign(BJCAAnySignSignatureObj toShow_sign) {
		this.signatureObj = toShow_sign;
	}

}
