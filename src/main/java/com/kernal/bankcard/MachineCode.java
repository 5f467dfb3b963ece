package com.kernal.bankcard;

import com.kernal.bankcard.lisence.Common;

/**
 * 机器码：由设备标识生成
 */
public class MachineCode {
	/** version + "-" + digest of the device's IMEI, ANDROID_ID and SIM serial */
	public String MachineNO(String version, String imei, String androidId, String simSerial) {
		return version + "-" + Common.digest(imei + "," + androidId + "," + simSerial);
	}
}
