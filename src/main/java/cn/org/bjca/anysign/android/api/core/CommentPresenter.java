/*
 * Binds one comment object of the session to a SignPadView. The pad's outcome comes back here.
 * Calls must run in order: getInstance, setMassIndex, attach, then init; after that getContentView
 * returns the pad for the activity to show, and release frees it. On confirm the pad's bitmap
 * becomes the comment's signature and is encoded, and the listener gets a separate copy. Cancel
 * and dismiss only relay the caller's index, which is the mass index less 300.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;

/**
 * Runs CommentActivity: builds the comment pad for the comment at the mass index (its Cid, 300
 * on) and, when the user confirms, keeps the comment image on the comment object and reports a
 * SIGN_TYPE_COMMENT result to the session's listener with the caller's position.
 */
public class CommentPresenter implements OnConfirmListener {
    /**
     * One presenter at a time, tied to the session it was built for.
     */
    private static CommentPresenter instance;

    private final AnySignMemcache memcache;
    private int massIndex;
    private Activity activity;
    private CommentObj commentObj;
    private SignPadView pad;

    private CommentPresenter(AnySignMemcache memcache) {
        this.memcache = memcache;
    }

    public static synchronized CommentPresenter getInstance(AnySignMemcache memcache) {
        // Passing a different session replaces the presenter, dropping the old one's index,
        // activity and pad.
        if (instance == null || instance.memcache != memcache) {
            instance = new CommentPresenter(memcache);
        }
        return instance;
    }

    public void setMassIndex(int massIndex) {
        this.massIndex = massIndex;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    /** 0, or 31000406 when there is no such comment, 31000404 when the pad cannot be built. */
    public int init() {
        // Cleared first, so a failed lookup never leaves the comment found by an earlier init.
        commentObj = null;
        // No break, so with duplicate Cids the last match wins.
        for (CommentObj obj : memcache.getCommentObjs()) {
            if (obj.Cid == massIndex) {
                commentObj = obj;
            }
        }
        if (commentObj == null) {
            return 31000406;
        }
        // The settings are copied, so changes to commentObj after init do not reach this pad.
        SignDialogAttribute attribute = new SignDialogAttribute();
        attribute.antialias = commentObj.antialias;
        attribute.penColor = commentObj.penColor;
        attribute.penSize = commentObj.penSize;
        attribute.commitment = commentObj.commitment;
        attribute.mass_word_width = commentObj.mass_word_width;
        attribute.mass_word_height = commentObj.mass_word_height;
        attribute.mass_words_in_single_line = commentObj.mass_words_in_single_line;
        attribute.isdistinguish = commentObj.isdistinguish;
        attribute.distinguishErrorText = commentObj.distinguishErrorText;
        attribute.editBarTextSize = commentObj.editBarTextSize;
        attribute.editBarTextColor = commentObj.editBarTextColor;
        attribute.currentEditBarTextSize = commentObj.currentEditBarTextSize;
        attribute.currentEditBarTextColor = commentObj.currentEditBarTextColor;
        attribute.isShowBgText = commentObj.isShowBgText;
        try {
            pad = new SignPadView(activity, attribute, ConfigManager.getInstance(activity), commentObj.mass_dlg_type);
        } catch (Throwable e) {
            AnySignLogger.w_full(String.valueOf(e.getMessage()));
            return 31000404;
        }
        // Set after construction so the pad's confirm, cancel and dismiss come back here.
        pad.confirmListener = this;
        return 0;
    }

    public View getContentView() {
        return pad;
    }

    public void release() {
        // The null check lets release run before init or twice.
        if (pad != null) {
            pad.release();
            pad = null;
        }
    }

    @Override
    public void onConfirm() {
        Bitmap image = pad.getCommentBitmap();
        SignResult result = new SignResult();
        // Mass indexes start at 300: mass index 302 is the caller's comment 2.
        result.signIndex = massIndex - 300;
        result.signType = SignatureType.SIGN_TYPE_COMMENT;
        // The listener gets its own immutable ARGB_8888 copy, kept apart from the bitmap stored on
        // the comment.
        result.signature = image.copy(Bitmap.Config.ARGB_8888, false);
        commentObj.signature = image;
        // GenUtil's request includes only comments whose Image is non-null.
        commentObj.encodeImage();
        OnSignatureResultListener listener = memcache.getSignatureResultListener();
        // With no listener set, the result is only kept on the comment object.
        if (listener != null) {
            listener.onSignResult(result);
        }
    }

    @Override
    public void onCancel() {
        OnSignatureResultListener listener = memcache.getSignatureResultListener();
        if (listener != null) {
            listener.onCancel(massIndex - 300, SignatureType.SIGN_TYPE_COMMENT);
        }
    }

    @Override
    public void onDismiss() {
        OnSignatureResultListener listener = memcache.getSignatureResultListener();
        if (listener != null) {
            listener.onDismiss(massIndex - 300, SignatureType.SIGN_TYPE_COMMENT);
        }
    }

    /**
     * Comment pads produce no photos; the call is ignored.
     */
    @Override
    public void onCameraConfirm(int signIndex, byte[] jpeg) {
    }
}
