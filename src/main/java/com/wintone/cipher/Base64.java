package com.wintone.cipher;

import com.brileza.android.cryption.Base64Decoder;

import java.io.IOException;

public class Base64 {

	/** the UTF-8 text that the Base64 string encodes */
	public String decodeStrFromStr(String str) throws IOException {
		try {
			return new String(Base64Decoder.decodeToBytes(str), "UTF-8");
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
