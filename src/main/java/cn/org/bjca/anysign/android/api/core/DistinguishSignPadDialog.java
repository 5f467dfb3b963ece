/*
 * Holds the SignPadView this dialog was built for and passes every other argument unchanged to the
 * SignDialogBase constructor. Its sign-ready hook does nothing.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.view.ViewGroup;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.Interface.callback.SignDialogCallback;
import cn.org.bjca.anysign.android.api.core.UI.SignDialogBase;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

class DistinguishSignPadDialog extends SignDialogBase {
	final SignPadView signView;

	DistinguishSignPadDialog(SignPadView signView, CommentInputType commentInput, Context context, ViewGroup.LayoutParams params, ConfigManager config, SignDialogAttribute attribute, SignDialogCallback callback) {
		super(commentInput, context, params, config, attribute, callback);
		this.signView = signView;
	}

	/**
	 * The empty body means the base class's readiness callback triggers no action in this dialog.
	 */
	@Override
	public void onSignReady() {}
}
