package com.kernal.bankcard.lisence;

/**
 * 设备授权文件中的一条记录
 */
public class WintoneLSCXMLInformation {
	/** activation code */
	public String anoString;
	/** serial number */
	public String snoString;
	public String deviceIdString;
}
