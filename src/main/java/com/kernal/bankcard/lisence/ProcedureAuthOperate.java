package com.kernal.bankcard.lisence;

import android.content.Context;

import java.io.FileInputStream;

/**
 * 序列号激活后保存的原始授权文件 (<SD>/wintone/<type>.lsc)。
 */
public class ProcedureAuthOperate {
	private static final String KEY = "OLD_LSC_KEY_PLACEHOLDER";
	public ProcedureAuthOperate(Context context) {
	}

	public String getOriginalAuthFilePathByProjectType(String projectType) {
		return new Common().getSDPath() + "/wintone/" + projectType + ".lsc";
	}

	/**
	 * The file holds the encrypted record; its plain text is a comma list: [1] serial number,
	 * [2] activation code, [3] device id, and for a second activation [7], [8], [9].
	 */
	public String[] readOriginalAuthFileContent(String path) throws Exception {
		FileInputStream fis = new FileInputStream(path);
		byte[] buffer = new byte[fis.available()];
		fis.read(buffer);
		fis.close();
		return new Common().getSrcPassword(new String(buffer).trim(), KEY).split(",");
	}
}
