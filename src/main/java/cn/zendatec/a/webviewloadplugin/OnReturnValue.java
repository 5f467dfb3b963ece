package cn.zendatec.a.webviewloadplugin;

/**
 * Receives what a JavaScript function called from native code returns.
 */
public interface OnReturnValue<T> {
    void onValue(T retValue);
}
