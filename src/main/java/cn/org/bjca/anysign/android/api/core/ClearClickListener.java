/*
 * Clears the owning SignPadView's signature pad when the attached view is clicked.
 */
package cn.org.bjca.anysign.android.api.core;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
   final SignPadView owner;

   ClearClickListener(SignPadView owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View view) {
      this.owner.signatureView.clearSignature();
   }
}
