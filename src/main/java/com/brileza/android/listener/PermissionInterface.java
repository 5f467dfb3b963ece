package com.brileza.android.listener;

public interface PermissionInterface {
    /**
     * 申请所有权限后回调此方法
     * @param requestCode 请求码
     *
     */
    void onAfterApplyAllPermission(int requestCode);
}
