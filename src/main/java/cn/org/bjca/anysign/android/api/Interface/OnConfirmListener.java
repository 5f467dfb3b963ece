package cn.org.bjca.anysign.android.api.Interface;

/**
 * What a signing or comment pad reports: confirmed, cancelled, cleared (dismiss), and a photo its
 * camera took for the signature at the given index.
 */
public interface OnConfirmListener {
    void onConfirm();

    void onCancel();

    void onDismiss();

    void onCameraConfirm(int signIndex, byte[] jpeg);
}
