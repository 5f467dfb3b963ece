package cn.org.bjca.anysign.android.api.Interface;

import cn.org.bjca.anysign.android.api.core.domain.SealSignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

/**
 * The caller's listener for seal signatures and their comments.
 */
public interface OnSealSignResultListener {
    void onSignResult(SealSignResult result);

    void onCancel(int index, SignatureType signType);

    void onDismiss(int index, SignatureType signType);
}
