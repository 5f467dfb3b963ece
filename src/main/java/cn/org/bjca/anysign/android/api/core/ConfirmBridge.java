/*
 * Forwards the dialog's close trigger to onDialogClose of the owning SignPadView.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.core.UI.DialogActions;

class ConfirmBridge implements DialogActions.DialogCloseListener {
   final SignPadView owner;

   ConfirmBridge(SignPadView owner) {
      this.owner = owner;
   }

   @Override
   public void onTriggered() {
      this.owner.onDialogClose();
   }
}
