package com.kernal.bankcard;

import com.kernal.bankcard.lisence.Common;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * 读取项目授权文件 (authmode.lsc)。
 * The file is "key=value" lines named like ModeAuthFileResult's fields, lists comma-separated:
 * prjmode_type, prjmode_closingdate (yyyy-MM-dd), prjmode_app_name, prjmode_company_name,
 * prjmode_packagename, prjmode_version, devtype, devcode; the last line, "sign=", is the licence
 * issuer's signature of the lines above it (lisence.Common.isSignedByIssuer).
 */
public class ModeAuthFileOperate {

	/** content is the licence text, not a path; null or unreadable gives an empty licence */
	public ModeAuthFileResult ReadAuthFile(String content) {
		ModeAuthFileResult result = new ModeAuthFileResult();
		int sign = content == null ? -1 : content.lastIndexOf("\nsign=");
		if (sign < 0 || !Common.isSignedByIssuer(content.substring(0, sign), content.substring(sign + 6).trim())) {
			return result;
		}
		Properties p = new Properties();
		try {
			p.load(new StringReader(content.substring(0, sign)));
		} catch (IOException e) {
			return result;
		}
		result.prjmode_type = list(p, "prjmode_type");
		result.prjmode_closingdate = list(p, "prjmode_closingdate");
		result.prjmode_app_name = list(p, "prjmode_app_name");
		result.prjmode_company_name = list(p, "prjmode_company_name");
		result.prjmode_packagename = list(p, "prjmode_packagename");
		result.prjmode_version = list(p, "prjmode_version");
		result.devtype = list(p, "devtype");
		result.devcode = p.getProperty("devcode", "").trim();
		return result;
	}

	private static String[] list(Properties p, String key) {
		String[] values = p.getProperty(key, "").split(",", -1);
		for (int i = 0; i < values.length; i++) {
			values[i] = values[i].trim();
		}
		return values;
	}
}
