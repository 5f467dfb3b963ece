package com.kernal.bankcard;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 项目授权文件内容。
 * The prjmode_* arrays run in parallel, one entry per licensed product type (14 = bank card).
 */
public class ModeAuthFileResult {
	public String[] prjmode_type = { "" };
	public String[] prjmode_closingdate = { "" };
	public String[] prjmode_app_name = { "" };
	public String[] prjmode_company_name = { "" };
	public String[] prjmode_packagename = { "" };
	public String[] prjmode_version = { "" };
	/** product types whose developer code is checked */
	public String[] devtype = { "" };
	public String devcode = "";
	/** closing date of the entry last found expired */
	public String ExpiratioTime;

	public boolean isCheckPRJMode(String projectType) {
		return Arrays.asList(prjmode_type).contains(projectType);
	}

	public boolean isCheckDevType(String projectType) {
		return Arrays.asList(devtype).contains(projectType);
	}

	/** 0 when the type is listed and the developer code is the licence's, else -10601 */
	public int isAllowDevTypeAndDevCode(String projectType, String userCode) {
		return isCheckDevType(projectType) && devcode.equals(userCode) ? 0 : -10601;
	}

	/**
	 * 0 = authorised; -10600 no entry for the type; -10602 package, -10603 app name, -10604 company
	 * differ; -10601 developer code differs; -10090 expired (everything else matches).
	 */
	public int isCheckPRJOK(String projectType, String userCode, String packageName, String appName,
			String companyName) {
		int i = Arrays.asList(prjmode_type).indexOf(projectType);
		if (i < 0) {
			return -10600;
		}
		if (!at(prjmode_packagename, i).equals(packageName)) {
			return -10602;
		}
		if (!at(prjmode_app_name, i).equals(appName)) {
			return -10603;
		}
		if (!at(prjmode_company_name, i).equals(companyName)) {
			return -10604;
		}
		if (!devcode.equals(userCode)) {
			return -10601;
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (at(prjmode_closingdate, i).compareTo(today) < 0) {
			ExpiratioTime = at(prjmode_closingdate, i);
			return -10090;
		}
		return 0;
	}

	/** 0-9; the expiry reminder shows when this is 1 */
	public int mathRandom() {
		return (int) (Math.random() * 10);
	}

	private static String at(String[] values, int i) {
		return i < values.length ? values[i] : "";
	}
}
