/*
 * Five outcomes of a network call; the success and call-failure callbacks carry a Bundle, and
 * RequestMessage reads its "callback" key.
 */
package com.brileza.android.listener;

import android.os.Bundle;

public interface NetWorkInterface
{
    public abstract void netWorkSuccessCallback(Bundle bundle);
    public abstract void netWorkFailureCallback();
    public abstract void netWorkTimeOutCallback();
    public abstract void netWorkCancelCallback();
    public abstract void callFailureCallback(Bundle bundle);
}
