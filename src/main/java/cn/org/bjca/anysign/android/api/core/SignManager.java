/*
 * Keeps one process-wide coordinator that opens a signature input dialog for one pending signature
 * or seal signature and hooks up its confirm callbacks. The constructor reads the shared memcaches
 * and both result listeners once, so listeners set later are not seen until reset. Callers set
 * currentSignIndex, then call startSignature or startSealSignature. Each looks up the matching
 * object in its memcache, uses its custom input or builds a default one from its settings, shows
 * the dialog and attaches a confirm listener that writes results back into this instance. reset
 * drops the singleton and its cached state, so the next getInstance builds a fresh one.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.util.Iterator;

import cn.org.bjca.anysign.android.api.Interface.OnSealSignResultListener;
import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.domain.SealSignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.core.BJCAAnySignAbsSingleInputApi;
import cn.org.bjca.anysign.core.BJCAAnySignBjcaSingleInputApiNew;
import cn.org.bjca.anysign.core.BJCAAnySignSignatureObj;
import cn.org.bjca.anysign.android.api.core.UI.Interface.ISingleInputApi;

/**
 * 工具类，仅供内部使用
 */
public class SignManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile SignManager instance = null;

    /**
     * Set by startSignature to the memcache entry whose Cid equals currentSignIndex;
     * SignatureConfirmListener reads it back on confirm.
     */
    SignatureObj signatureObj;
    Context context;

    /**
     * Static, so every caller shares one index, and reset puts it back to -1. Ordinary signature
     * results report it minus 200, so index 201 is reported as 1; seal results report it
     * unchanged.
     */
    static int currentSignIndex = -1;
    /**
     * The dialog in use; SignatureConfirmListener sets it to null on cancel and after a handled
     * confirm, which makes any later onConfirm return at once.
     */
    ISingleInputApi signInterface;
    OnSignatureResultListener signListener;
    /**
     * Static and set in the constructor; reset sets both memcaches to null until a new instance is
     * built.
     */
    private static AnySignMemcache memcache;
    private static AnySignSealMemcache sealMemcache;
    private View view;
    ConfigManager configManager;
    /**
     * Built only on the default branch of the start methods; SignatureConfirmListener treats null
     * as the custom-input case.
     */
    BJCAAnySignSignatureObj bjcaSignatureObj;

    /**
     * Created anew by each startSignature and filled in by the confirm listener before it is
     * passed to signListener.
     */
    SignResult signResult;

    SealSignObj sealSignObj;
    SealSignResult sealSignResult;
    OnSealSignResultListener sealSignListener;

    /**
     * Any Exception here is only logged, so a failure can leave later fields unset; clearBuffer
     * runs each time a new instance is built.
     */
    private SignManager(Context context) {
        try {
            memcache = AnySignMemcache.getInstance();
            sealMemcache = AnySignSealMemcache.getInstance();
            this.context = context;
            configManager = ConfigManager.getInstance(context);
            configManager.clearBuffer();
            if (memcache != null) {
                signListener = memcache.getSignatureResultListener();
            }
            if (sealMemcache != null) {
                sealSignListener = sealMemcache.getResultListener();
            }
        } catch (Exception e) {
            if (e.getMessage() != null)
                AnySignLogger.w_full(e.getMessage());
        }
    }

    /**
     * The context is used only when the instance is first built; later calls ignore it, and
     * setContext replaces it.
     */
    public static SignManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SignManager.class) {
                if (instance == null) {
                    instance = new SignManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Finds the signature whose Cid matches currentSignIndex, shows its input dialog, attaches a
     * SignatureConfirmListener and returns 0.
     */
    public int startSignature() {
        Iterator<SignatureObj> it = memcache.getSignatureObjs().iterator();
        while (it.hasNext()) {
            SignatureObj obj = it.next();
            if (obj.Cid == currentSignIndex) {
                signatureObj = obj;
                break;
            }
        }
        // A custom input is used as given; its activity is registered by casting context, so
        // context must be an Activity.
        if (signatureObj.customSignature != null) {
            signInterface = signatureObj.customSignature;
            BJCAAnySignAbsSingleInputApi.setMyActivity((Activity) context);
        } else {
            bjcaSignatureObj = new BJCAAnySignSignatureObj();
            bjcaSignatureObj.signName = signatureObj.Signer.UName;//设置签字框上面的签名者姓名
            bjcaSignatureObj.enableSignatureRecording = signatureObj.enableSignatureRecording;
            bjcaSignatureObj.penColor = signatureObj.penColor;
            // The title is copied only when it is non-null and non-empty; otherwise the default
            // object keeps its own title.
            if (!"".equals(signatureObj.title) && signatureObj.title != null) {
                bjcaSignatureObj.title = signatureObj.title;
            }
            // The highlight span is copied only when its end offset is above zero.
            if (signatureObj.titleSpanToOffset > 0) {
                bjcaSignatureObj.titleSpanFromOffset = signatureObj.titleSpanFromOffset;
                bjcaSignatureObj.titleSpanToOffset = signatureObj.titleSpanToOffset;
            }
            bjcaSignatureObj.penSize = signatureObj.penSize;
            bjcaSignatureObj.distinguishErrorText = signatureObj.distinguishErrorText;
            bjcaSignatureObj.isdistinguish = signatureObj.isdistinguish;
            bjcaSignatureObj.single_height = signatureObj.single_height;
            bjcaSignatureObj.single_width = signatureObj.single_width;
            bjcaSignatureObj.openCamera = signatureObj.openCamera;
            bjcaSignatureObj.openFaceDetection = signatureObj.openFaceDetection;
            bjcaSignatureObj.isAddEvidence = signatureObj.isAddEvidence;
            signInterface = new BJCAAnySignBjcaSingleInputApiNew(context, bjcaSignatureObj);
        }
        ISingleInputApi singleInputApi = signInterface;
        signResult = new SignResult();
        // Throwable is caught so that Errors raised while building the dialog are handled here
        // too.
        try {
            singleInputApi.showSignatureDialog();
            view = singleInputApi.getMySingleView();
        } catch (Throwable e) {
            String message = e.getMessage();
            if (message != null)
                AnySignLogger.w_full(message);
            // A NoClassDefFoundError means the camera-signature plugin classes are absent at
            // runtime, so a short centered toast tells the user.
            if (e instanceof NoClassDefFoundError) {
                Toast t = Toast.makeText(context, "没有检测到拍照签名所用的插件包", Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            }
            // Only out-of-memory is reported to the listener, with a fixed result code; other
            // failures are just logged.
            if (e instanceof OutOfMemoryError) {
                if (signListener != null) {
                    signResult.signIndex = currentSignIndex - 200;
                    signResult.signType = SignatureType.SIGN_TYPE_SIGN;
                    signResult.resultCode = 31000404;
                    signListener.onSignResult(signResult);
                }
            }
        }
        // The confirm listener is attached even when showing the dialog failed.
        singleInputApi.setOnConfirmListener(new SignatureConfirmListener(this));
        return 0;
    }

    public void setCurrentSignIndex(int index) {
        currentSignIndex = index;
    }

    /**
     * Same flow as startSignature for seal signatures, matched on signIndex; fewer settings are
     * copied, and the result object is created only on out-of-memory.
     */
    public int startSealSignature() {
        Iterator<SealSignObj> it = sealMemcache.getSignObjList().iterator();
        while (it.hasNext()) {
            SealSignObj obj = it.next();
            if (obj.signIndex == currentSignIndex) {
                sealSignObj = obj;
                break;
            }
        }
        if (sealSignObj.customSignature != null) {
            signInterface = sealSignObj.customSignature;
            BJCAAnySignAbsSingleInputApi.setMyActivity((Activity) context);
        } else {
            bjcaSignatureObj = new BJCAAnySignSignatureObj();
            bjcaSignatureObj.signName = sealSignObj.Signer.UName;//设置签字框上面的签名者姓名
            bjcaSignatureObj.enableSignatureRecording = sealSignObj.enableSignatureRecording;
            bjcaSignatureObj.penColor = sealSignObj.penColor;
            bjcaSignatureObj.penSize = sealSignObj.penSize;
            bjcaSignatureObj.distinguishErrorText = sealSignObj.distinguishErrorText;
            bjcaSignatureObj.isdistinguish = sealSignObj.isdistinguish;
            if (!"".equals(sealSignObj.title) && sealSignObj.title != null) {
                bjcaSignatureObj.title = sealSignObj.title;
            }
            if (sealSignObj.titleSpanToOffset > 0) {
                bjcaSignatureObj.titleSpanFromOffset = sealSignObj.titleSpanFromOffset;
                bjcaSignatureObj.titleSpanToOffset = sealSignObj.titleSpanToOffset;
            }
            signInterface = new BJCAAnySignBjcaSingleInputApiNew(context, bjcaSignatureObj);
        }
        ISingleInputApi singleInputApi = signInterface;
        try {
            singleInputApi.showSignatureDialog();
            view = singleInputApi.getMySingleView();
        } catch (Throwable e) {
            String message = e.getMessage();
            if (message != null)
                AnySignLogger.w_full(message);
            if (e instanceof OutOfMemoryError) {
                if (sealSignListener != null) {
                    sealSignResult = new SealSignResult();
                    sealSignResult.signIndex = currentSignIndex;
                    sealSignResult.signType = SignatureType.SIGN_TYPE_SIGN;
                    // Unlike startSignature, the index is reported unchanged and the error code
                    // comes from SealSignAPI.
                    sealSignResult.resultCode = SealSignAPI.ERROR_OUT_OF_MEMORY;
                    sealSignListener.onSignResult(sealSignResult);
                }
            }
        }
        singleInputApi.setOnConfirmListener(new SealSignConfirmListener(this));
        return 0;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Registers the current activity with the input API whenever a view exists, before returning
     * it.
     */
    public View getView() {
        if (view != null)
            BJCAAnySignBjcaSingleInputApiNew.setMyActivity((Activity) context);
        return view;
    }

    /**
     * Clears the singleton so the next getInstance runs the constructor again and rereads the
     * memcaches and listeners.
     */
    public void reset() {
        instance = null;
        view = null;
        memcache = null;
        sealMemcache = null;
        signatureObj = null;
        sealSignObj = null;
        currentSignIndex = -1;
        configManager = null;
    }
}
