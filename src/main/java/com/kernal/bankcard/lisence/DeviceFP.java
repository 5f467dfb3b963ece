package com.kernal.bankcard.lisence;

/**
 * 设备指纹。A fresh one holds no device id, so the licence's device id is compared with the IMEI.
 */
public class DeviceFP {
	public String deviceid;
}
