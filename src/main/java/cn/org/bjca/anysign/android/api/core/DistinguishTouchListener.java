/*
 * Handles touches on a sign pad's OK and cancel buttons, showing the pressed drawable from
 * ConfigManager on press and the normal one on release. Release on OK confirms only when a
 * signature has been drawn; it marks the view confirmed, commits its buffer, notifies the confirm
 * listener and closes input. When recognition is enabled, OK also needs recognition to be complete
 * first. Release on cancel closes input first, then commits any buffered bitmap before notifying
 * the listener.
 */
package cn.org.bjca.anysign.android.api.core;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.core.BJCAAnySignOCRObj;

class DistinguishTouchListener implements View.OnTouchListener {
	final SignPadView signView;

	final ImageButton okButton;
	final ImageButton cancelButton;
	final ConfigManager config;
	
	DistinguishTouchListener(SignPadView signpad, ImageButton okButton, ConfigManager config, ImageButton cancelButton) {
		this.signView = signpad;
		this.okButton = okButton;
		this.config = config;
		this.cancelButton = cancelButton;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.equals(this.okButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(this.config.getOKP());
			} else {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(this.config.getOK());
					// The dialog stays open without confirming while recognition is enabled both
					// in the attribute and in the OCR singleton and the view does not yet report
					// it complete.
					if (this.signView.attribute.isdistinguish && BJCAAnySignOCRObj.getSingleton().PAD_DIS
							&& (!this.signView.isDistinguishComplete()))
						return false;
					if (this.signView.signatureView.drawn) {
						this.signView.confirmed = true;
						this.signView.commitBuffer();
						this.signView.confirmHandled = true;
						if (this.signView.confirmListener != null) {
							this.signView.confirmListener.onConfirm();
						}
						this.signView.closeInput();
					}
					return false;
				}
				return true;
			}
		} else {
			if (v.equals(this.cancelButton)) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(this.config.getCancelP());
				} else {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(this.config.getCancel());

						this.signView.closeInput();
						if (this.signView.confirmListener != null) {
							if (this.config.getBitmapBuffer() != null) {
								this.signView.commitBuffer();
							}
							this.signView.confirmListener.onCancel();
						}
					}
					return true;
				}
			} else {
				// Touches on any other view are left unconsumed.
				return false;
			}
		}
		return true;
	}
}
