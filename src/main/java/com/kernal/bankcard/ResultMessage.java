package com.kernal.bankcard;

/**
 * 授权校验结果
 */
public class ResultMessage {
	/** 0 = authorised, otherwise the licence error code */
	public int ReturnAuthority;
}
