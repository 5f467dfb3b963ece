/*
 * Receives the outcome of a version check: the result bean on success, or a failure message.
 */
package com.brileza.android.listener;

import com.brileza.android.bean.CheckDownloadResBean;

public interface UpdateRequestInterface {
    public abstract void netWorkSuccessCallback(CheckDownloadResBean result);

    void checkVersionFailCallBack(String msg);
}
