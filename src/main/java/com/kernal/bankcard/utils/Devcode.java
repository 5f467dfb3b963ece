package com.kernal.bankcard.utils;

public class Devcode {
	/** 银行卡识别开发码，与授权文件 (assets/bankcard/authmode.lsc) 中的 devcode 对应 */
	public static String devCode = "YOUR_DEVCODE";
}
