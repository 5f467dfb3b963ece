/*
 * Hands every argument except the sign view to SignDialogBase and keeps the SignPadView in a final
 * field, assigned after the super call. The sign-ready hook is left empty.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.view.ViewGroup;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.Interface.callback.SignDialogCallback;
import cn.org.bjca.anysign.android.api.core.UI.SignDialogBase;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

class SignPadDialog extends SignDialogBase {
	SignPadDialog(SignPadView signView, CommentInputType commentInput, Context context, ViewGroup.LayoutParams params, ConfigManager config, SignDialogAttribute attribute, SignDialogCallback callback) {
		super(commentInput, context, params, config, attribute, callback);
		this.signView = signView;
	}
	final SignPadView signView;

	@Override
	public void onSignReady() {
	}
}
