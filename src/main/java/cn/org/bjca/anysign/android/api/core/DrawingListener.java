/*
 * Reacts when the SignatureView reports a finished drawing by posting a message code to the owning
 * SignPadView's handler. It sends 4 when the input is full, 6 when recognition is to run, or 1
 * carrying the signature bitmap.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;
import android.os.Message;

import cn.org.bjca.anysign.android.api.core.UI.SignatureView;
import cn.org.bjca.anysign.core.BJCAAnySignOCRObj;

class DrawingListener implements SignatureView.FinishListener {
   final SignPadView owner;

   DrawingListener(SignPadView owner) {
      this.owner = owner;
   }

   @Override
   public void onFinish() {
      if (this.owner.signatureView.drawn) {
         // The drawn flag is reset so that a later finish acts only after new strokes.
         this.owner.signatureView.drawn = false;
         // Full means either count divided by 4 reaches maxCount. For example, a cursor at 8 with
         // maxCount 2 gives 8 / 4 = 2 and sends code 4.
         if (this.owner.inputView.getCursorPosition() / 4 >= this.owner.maxCount || this.owner.inputView.getSignText().length() / 4 >= this.owner.maxCount) {
            Message vMessage = this.owner.signHandler.obtainMessage();
            vMessage.what = 4;
            this.owner.signHandler.sendMessage(vMessage);
         } else {
            if (this.owner.attribute.isdistinguish && BJCAAnySignOCRObj.getSingleton().PHONE_DIS) {
               Message vMessage = this.owner.signHandler.obtainMessage();
               vMessage.what = 6;
               this.owner.signHandler.sendMessage(vMessage);
            } else {
               Bitmap vBitmap = this.owner.getSignatureBitmap();
               Message vMessage = this.owner.signHandler.obtainMessage();
               vMessage.what = 1;
               vMessage.obj = vBitmap;
               this.owner.signHandler.sendMessage(vMessage);
            }
         }
      }

   }
}
