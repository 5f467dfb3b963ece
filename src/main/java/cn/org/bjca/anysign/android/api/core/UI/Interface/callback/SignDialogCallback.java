package cn.org.bjca.anysign.android.api.core.UI.Interface.callback;

/**
 * Given to a pad dialog by whoever opens it; the dialog reports through its pad's confirm listener.
 */
public interface SignDialogCallback {
}
