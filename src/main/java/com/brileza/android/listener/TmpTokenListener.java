/*
 * Delivers secretId, secretKey and token on success, or an int code and a message on error.
 */
package com.brileza.android.listener;

public interface TmpTokenListener {
    public abstract void onSuccess(String secretId,String secretKey,String token);
    public abstract void onError(int code,String msg);
}
