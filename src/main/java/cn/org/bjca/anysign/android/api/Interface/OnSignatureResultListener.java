package cn.org.bjca.anysign.android.api.Interface;

import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

/**
 * The caller's listener for signatures and comments; indexes are the caller's positions.
 */
public interface OnSignatureResultListener {
    void onSignResult(SignResult result);

    void onCancel(int index, SignatureType signType);

    void onDismiss(int index, SignatureType signType);
}
