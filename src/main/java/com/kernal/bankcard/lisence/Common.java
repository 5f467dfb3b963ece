package com.kernal.bankcard.lisence;

import android.os.Environment;

import com.brileza.android.cryption.ThreeDES;

import java.security.MessageDigest;

/**
 * 授权公共方法
 */
public class Common {

	/** external storage root, or "" when it is not mounted */
	public String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return "";
	}

	/** decrypts a Base64 3DES licence record with key; the plain text is a comma list */
	public String getSrcPassword(String cipherText, String key) throws Exception {
		return ThreeDES.decode(cipherText, key);
	}

	/** upper-case hex SHA-1 of text, cut to 20 characters */
	public static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 10; i++) {
				sb.append(String.format("%02X", hash[i]));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
