package cn.zendatec.a.webviewloadplugin;

/**
 * How a native method answers the page's bridge call: complete(value) ends the call with a value,
 * complete() with none, setProgressData(value) sends a value and keeps the call open.
 */
public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
