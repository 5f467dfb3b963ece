/*
 * Handles touches on a sign pad toolbar with OK, pen/eraser and cancel buttons, showing
 * ConfigManager's pressed drawable on press and acting on release. OK confirms only when a
 * signature has been drawn, committing the buffer and notifying the listener before closing input.
 * The pen button toggles the view between pen and eraser, with penMode recording the current tool.
 * Cancel closes input, commits any buffered bitmap and notifies the listener.
 */
package cn.org.bjca.anysign.android.api.core;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.org.bjca.anysign.android.api.config.ConfigManager;

class SignToolbarTouchListener implements View.OnTouchListener {
	final SignPadView signView;
	final ImageButton okButton;
	final ImageButton penButton;
	final ImageButton cancelButton;
    final ConfigManager config;
    
    SignToolbarTouchListener(SignPadView signpad, ImageButton okButton, ConfigManager config, ImageButton penButton, ImageButton cancelButton){
    	this.signView = signpad;
    	this.okButton = okButton;
    	this.config = config;
    	this.penButton = penButton;
    	this.cancelButton = cancelButton;
    }
    @Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.equals(okButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(config.getOKP());
			} else {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(config.getOK());
					if (signView.signatureView.drawn) {
						signView.confirmed = true;
						signView.commitBuffer();
						signView.confirmHandled = true;
						if (signView.confirmListener != null) {
							signView.confirmListener.onConfirm();
						}
						signView.closeInput();
					}
					// Returning false leaves the release unconsumed, so the view's own touch
					// handling also sees it; cancel instead returns true.
					return false;
				}
				return true;
			}
		} else {
			if (v.equals(penButton)) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The pressed image reflects the tool active before the toggle that happens on
					// release.
					v.setBackgroundDrawable(signView.penMode ? config.getPenP() : config.getEraserP());
				} else {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// After the switch, the button shows the newly active tool and penMode is
						// flipped to match it.
						if (signView.penMode) {
							v.setBackgroundDrawable(config.getEraser());
							signView.useEraser();
							signView.penMode = false;
						} else {
							v.setBackgroundDrawable(config.getPen());
							signView.usePen();
							signView.penMode = true;
						}
						return false;
					}
					return true;
				}
			} else {
				if (v.equals(cancelButton)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(config.getCancelP());
					} else {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundDrawable(config.getCancel());
							signView.closeInput();
							if (signView.confirmListener != null) {
								if (this.config.getBitmapBuffer() != null) {
									signView.commitBuffer();
								}
								signView.confirmListener.onCancel();
							}
						}
						return true;
					}
				} else {
					return false;
				}
			}
		}
		return true;
	}
}
