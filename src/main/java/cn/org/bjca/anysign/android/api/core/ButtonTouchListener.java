/*
 * Handles touches on the OK, cancel and delete buttons of a SignPadView, swapping each button
 * between its pressed and normal drawable from the config and acting on release. It reads and
 * writes the owner's fields directly: the input view, the signature view, the confirm flags and
 * the listener. It asks the owner's handler to react by posting message codes.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

class ButtonTouchListener implements View.OnTouchListener {
   final SignPadView owner;
   final ImageButton cancelButton;
   final ImageButton deleteButton;
   final ImageButton okButton;

   ButtonTouchListener(SignPadView owner, ImageButton okButton, ImageButton cancelButton, ImageButton deleteButton) {
      this.owner = owner;
      this.okButton = okButton;
      this.cancelButton = cancelButton;
      this.deleteButton = deleteButton;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      Drawable background;
      if (view.equals(this.okButton)) {
         // ACTION_DOWN shows the pressed drawable. ACTION_UP restores the normal drawable and
         // acts.
         if (event.getAction() == MotionEvent.ACTION_DOWN) {
            background = this.owner.config.getOKP();
         } else {
            if (event.getAction() == MotionEvent.ACTION_UP) {
               view.setBackgroundDrawable(this.owner.config.getOK());
               if (this.owner.signatureView == null) {
                  return false;
               }

               // confirmHandled is set below before the listener runs, so a second release after a
               // confirm does nothing.
               if (this.owner.inputView.length() == 0 || this.owner.signatureView.saving || this.owner.confirmHandled) {
                  return false;
               }

               // Too little entered text sends code 5 instead of confirming. Example: 8 characters
               // with maxCount 3 give 8 / 4 = 2, which is under 3.
               if (this.owner.inputView.getEditableText().length() / 4 < this.owner.maxCount) {
                  Message message = this.owner.signHandler.obtainMessage();
                  message.what = 5;
                  this.owner.signHandler.sendMessage(message);
                  return false;
               }

               this.owner.confirmHandled = true;
               this.owner.confirmed = true;
               if (this.owner.confirmListener != null) {
                  this.owner.confirmListener.onConfirm();
               }

               this.owner.closeInput();
               return false;
            }

            // Other actions, such as moves, keep the current drawable and consume the event.
            return true;
         }
      } else {
         if (view.equals(this.cancelButton)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
               background = this.owner.config.getCancelP();
            } else {
               if (event.getAction() == MotionEvent.ACTION_UP) {
                  view.setBackgroundDrawable(this.owner.config.getCancel());
                  // Unlike OK, the input is closed before the listener hears of it.
                  this.owner.closeInput();
                  if (this.owner.confirmListener != null) {
                     this.owner.confirmListener.onCancel();
                  }
               }

               return true;
            }
         } else if (view.equals(this.deleteButton)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
               background = this.owner.config.getDeleteP();
            } else {
               if (event.getAction() == MotionEvent.ACTION_UP) {
                  view.setBackgroundDrawable(this.owner.config.getDelete());
                  // The signature pad is cleared only when deleteSpan reports that something was
                  // removed.
                  boolean deleted = this.owner.inputView.deleteSpan();

                  if (deleted) {
                     this.owner.signatureView.clearSignature();
                  }

                  return false;
               }

               return true;
            }
         } else {
            return false;
         }
      }

      // Reached only on ACTION_DOWN of one of the three buttons.
      view.setBackgroundDrawable(background);
      return true;
   }
}
