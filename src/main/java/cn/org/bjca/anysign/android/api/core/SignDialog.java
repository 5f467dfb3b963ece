/*
 * Builds a SignPadView from a seal object's pen, title and recognition settings, with the signer's
 * name as the sentence to copy. It then wraps the pad in a dialog, shows it, and later scales the
 * writing to the seal box. setOnConfirmListener may be called before or after show, because show
 * copies the stored listener into the new pad. getSignature needs show to have created the pad
 * first.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.ViewGroup;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.SignDialogBase;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;
import cn.org.bjca.anysign.core.UI.SignatureSpan;

/**
 * The seal pad for a signature with comment, or a comment: a SignPadView in a dialog. Normal
 * input copies the signer's name box by box; WhiteBoard is written freely. getSignature gives
 * the writing fitted into the seal size (px).
 */
class SignDialog {
    private final CommentInputType type;
    private final Context context;
    private final ConfigManager config;
    private final SignDialogAttribute attribute = new SignDialogAttribute();
    /**
     * These glyph spans are replayed into the pad's row of boxes on show. The field may be null.
     */
    private final SignatureSpan[] cached;
    private final int sealWidth;
    private final int sealHeight;
    private OnConfirmListener listener;
    private SignPadView pad;

    SignDialog(CommentInputType type, Context context, SealSignObj obj, ConfigManager config, SignatureSpan[] cached, int sealWidthPx, int sealHeightPx) {
        this.type = type;
        this.context = context;
        this.config = config;
        this.cached = cached;
        this.sealWidth = sealWidthPx;
        this.sealHeight = sealHeightPx;
        attribute.antialias = obj.antialias;
        attribute.penColor = obj.penColor;
        attribute.penSize = obj.penSize;
        attribute.title = obj.title;
        attribute.titleSpanFromOffset = obj.titleSpanFromOffset;
        attribute.titleSpanToOffset = obj.titleSpanToOffset;
        // SignPadView treats a null UName as a white board with no sentence.
        attribute.commitment = obj.Signer.UName;
        attribute.isdistinguish = obj.isdistinguish;
        attribute.distinguishErrorText = obj.distinguishErrorText;
    }

    void show() throws Throwable {
        pad = new SignPadView(context, attribute, config, type);
        pad.confirmListener = listener;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // isdistinguish picks DistinguishSignPadDialog, otherwise SignPadDialog. Both get the same
        // pad, params and attribute.
        SignDialogBase dialog = attribute.isdistinguish
                ? new DistinguishSignPadDialog(pad, type, context, params, config, attribute, null)
                : new SignPadDialog(pad, type, context, params, config, attribute, null);
        dialog.setPad(pad, new ConfirmBridge(pad));
        pad.dialog = dialog;
        // inputView exists only for Normal input with a sentence, so a white board skips the
        // replay.
        if (cached != null && pad.inputView != null) {
            for (SignatureSpan span : cached) {
                // Each span covers a four-character placeholder. SignPadView counts boxes as
                // cursor position divided by 4, so each span fills exactly one box.
                SpannableString face = new SpannableString("face");
                face.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                pad.inputView.appendSpan(face);
            }
        }
        dialog.show();
    }

    void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
        if (pad != null) {
            pad.confirmListener = listener;
        }
    }

    Bitmap getSignature() {
        Bitmap image = pad.getCommentBitmap();
        // The smaller ratio makes the image fit both sides at the same aspect ratio. A 400x100
        // image in a 200x80 seal gives min(0.5, 0.8) = 0.5, so 200x50. Unlike SignPadView.fit,
        // this also enlarges small images. Math.max keeps each side at least 1 px.
        float scale = Math.min((float) sealWidth / image.getWidth(), (float) sealHeight / image.getHeight());
        return Bitmap.createScaledBitmap(image, Math.max(1, (int) (image.getWidth() * scale)), Math.max(1, (int) (image.getHeight() * scale)), true);
    }
}
