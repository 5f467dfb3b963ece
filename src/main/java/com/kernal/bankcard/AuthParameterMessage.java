/*
 * Holds the serial number passed to the activation service's request.
 */
package com.kernal.bankcard;

/**
 * 序列号激活参数
 */
public class AuthParameterMessage {
	public String sn;
}
