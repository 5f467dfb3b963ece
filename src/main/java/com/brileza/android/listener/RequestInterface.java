/*
 * Final result from RequestMessage: a parsed JSON object on success, or an error message.
 */
package com.brileza.android.listener;

import org.json.JSONObject;

public interface RequestInterface {
    public abstract void callbackSuccess(JSONObject res);

    public abstract void callbackError(String error);
}
