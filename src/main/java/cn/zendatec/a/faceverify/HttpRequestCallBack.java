/*
 * Reports HTTP results: response text on success, status and bytes on failure.
 */
package cn.zendatec.a.faceverify;

public interface HttpRequestCallBack {
    public void onSuccess(String content);

    public void onFailure(int statusCode, byte[] error);
}
