package cn.org.bjca.anysign.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

import java.util.ArrayList;

/**
 * Behind BJCAAnySignSignatureAPI: keeps the signatures in BJCAAnySignAnySignMemcache, shows the
 * pad for the first one not yet signed, and reports its outcome (index = its place in the list).
 */
class SignatureManager implements OnConfirmListener {
    private final Context context;
    private BJCAAnySignSignatureObj current;
    BJCAAnySignBjcaSingleInputApiNew pad;

    SignatureManager(Context context) {
        this.context = context;
    }

    int addSignatureObj(BJCAAnySignSignatureObj obj) {
        BJCAAnySignAnySignMemcache.getInstance().getSignatureObjs().add(obj);
        return BJCAAnySignSignatureAPI.SUCCESS;
    }

    int showSignatureDialog() {
        current = null;
        for (BJCAAnySignSignatureObj obj : BJCAAnySignAnySignMemcache.getInstance().getSignatureObjs()) {
            if (obj.Image == null) {
                current = obj;
                break;
            }
        }
        if (current == null) {
            return BJCAAnySignSignatureAPI.ERROR_WRONG_SIGNINDEX;
        }
        SignatureDialogController.getInstance().startSign(context, current, this);
        return BJCAAnySignSignatureAPI.SUCCESS;
    }

    void setOnSignatureResultListener(OnSignatureResultListener listener) {
        BJCAAnySignAnySignMemcache.getInstance().setResultListener(listener);
    }

    /** Whether the device draws an on-screen navigation bar. */
    static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    private int index() {
        ArrayList<BJCAAnySignSignatureObj> objs = BJCAAnySignAnySignMemcache.getInstance().getSignatureObjs();
        return objs.indexOf(current);
    }

    @Override
    public void onConfirm() {
        OnSignatureResultListener listener = BJCAAnySignAnySignMemcache.getResultListener();
        SignResult result = new SignResult();
        result.signIndex = index();
        result.signType = SignatureType.SIGN_TYPE_SIGN;
        try {
            current.signature = pad.scaleSignature(1.0f);
            result.signature = current.signature.copy(Bitmap.Config.ARGB_8888, false);
            result.pointStack = current.pointStrackString;
            current.encodeImage();
        } catch (Throwable e) {
            result.resultCode = e instanceof OutOfMemoryError ? BJCAAnySignSignatureAPI.ERROR_OUT_OF_MEMORY : -1;
        }
        if (listener != null) {
            listener.onSignResult(result);
        }
    }

    @Override
    public void onCancel() {
        OnSignatureResultListener listener = BJCAAnySignAnySignMemcache.getResultListener();
        if (listener != null) {
            listener.onCancel(index(), SignatureType.SIGN_TYPE_SIGN);
        }
    }

    @Override
    public void onDismiss() {
        OnSignatureResultListener listener = BJCAAnySignAnySignMemcache.getResultListener();
        if (listener != null) {
            listener.onDismiss(index(), SignatureType.SIGN_TYPE_SIGN);
        }
    }

    @Override
    public void onCameraConfirm(int signIndex, byte[] jpeg) {
    }
}
