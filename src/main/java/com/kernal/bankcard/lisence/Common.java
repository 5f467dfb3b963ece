package com.kernal.bankcard.lisence;

import android.os.Environment;

import com.brileza.android.cryption.Base64Decoder;
import com.brileza.android.cryption.ThreeDES;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 授权公共方法
 */
public class Common {

	/** the licence issuer's RSA public key (X.509, Base64); the issuer's, not in this tree */
	static final String ISSUER_PUBLIC_KEY = "YOUR_ISSUER_PUBLIC_KEY";

	/** true when signature (Base64) is the licence issuer's SHA256withRSA signature of text */
	public static boolean isSignedByIssuer(String text, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Decoder.decodeToBytes(ISSUER_PUBLIC_KEY))));
			verifier.update(text.getBytes("UTF-8"));
			return verifier.verify(Base64Decoder.decodeToBytes(signature));
		} catch (Exception e) {
			return false;
		}
	}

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
