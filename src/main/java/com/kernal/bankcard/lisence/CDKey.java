package com.kernal.bankcard.lisence;

/**
 * 激活码校验
 */
public class CDKey {

	/** true when the activation code is the issuer's signature of this serial number on this machine */
	public boolean checkjhm(String activationCode, String machineNo, String serialNo) {
		if (activationCode == null || machineNo == null || serialNo == null || activationCode.equals("")) {
			return false;
		}
		return Common.isSignedByIssuer(serialNo + "," + machineNo, activationCode.trim());
	}
}
