package com.kernal.bankcard;

/**
 * 识别参数
 */
public class RecogParameterMessage {
	/** check the developer code against the licence's device-type list */
	public boolean isCheckDevType;
	public String devcode;
}
