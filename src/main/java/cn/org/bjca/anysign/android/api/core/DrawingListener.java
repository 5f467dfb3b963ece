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
      // Resetting drawn makes each finished drawing get handled only once.
      if (this.owner.signatureView.drawn) {
         this.owner.signatureView.drawn = false;
         // When either length divided by 4 reaches charLimit, message 4 is sent instead of a
         // bitmap.
         if (this.owner.commentEdit.getDataLength() / 4 >= this.owner.charLimit || this.owner.commentEdit.getData().length() / 4 >= this.owner.charLimit) {
            Message vMessage = this.owner.handler.obtainMessage();
            vMessage.what = 4;
            this.owner.handler.sendMessage(vMessage);
         } else {
            // Message 6 is sent only when both the config flag and PHONE_DIS are set.
            if (this.owner.inputConfig.isdistinguish && BJCAAnySignOCRObj.getSingleton().PHONE_DIS) {
               Message vMessage = this.owner.handler.obtainMessage();
               vMessage.what = 6;
               this.owner.handler.sendMessage(vMessage);
            } else {
               Bitmap vBitmap = this.owner.getSignatureBitmap();
               Message vMessage = this.owner.handler.obtainMessage();
               vMessage.what = 1;
               vMessage.obj = vBitmap;
               this.owner.handler.sendMessage(vMessage);
            }
         }
      }

   }
}
