/*
 * Triple-DES encryption and decryption with ECB mode and PKCS5 padding, keyed by the UTF-8 bytes
 * of a string. encode returns the ciphertext as Base64 through Base64Tool. The decode variants
 * accept either that Base64 string or raw cipher bytes, and return UTF-8 text or raw bytes. Each
 * call builds its own Cipher and key, so calls share no state, and every failure is thrown to the
 * caller.
 */
package com.brileza.android.cryption;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class ThreeDES {

    public static String encode(String src, String key) throws Exception {
        Cipher c1 = Cipher.getInstance("DESede/ECB/PKCS5Padding"); // 创建一个密码器
        byte[] desKeyS = key.getBytes("UTF-8");
        byte[] strBytes = src.getBytes("UTF-8"); // 需要加密的字符串数据（从字节流中得到）
        // DESedeKeySpec needs at least 24 key bytes and uses only the first 24, and a shorter key
        // throws InvalidKeyException. Length is counted in UTF-8, so a non-ASCII character uses
        // two or more bytes.
        DESedeKeySpec dk = new DESedeKeySpec(desKeyS);
        SecretKeyFactory keySpc = SecretKeyFactory.getInstance("desede");
        SecretKey deskey = keySpc.generateSecret(dk);
        // 1 is the value of Cipher.ENCRYPT_MODE.
        final int ENCRYPT_MODE = 1;
        c1.init(ENCRYPT_MODE, deskey);
        // PKCS5 padding always adds 1 to 8 bytes, so 10 input bytes give 16 bytes of ciphertext
        // and 16 input bytes give 24.
        byte[] p = c1.doFinal(strBytes);
        return Base64Tool.encode(p); //注意由于字节数组由字符串获得，所以需要进行Base64加密传输
    }

    public static String encode(byte[] strBytes, String key) throws Exception {
        Cipher c1 = Cipher.getInstance("DESede/ECB/PKCS5Padding"); // 创建一个密码器
        byte[] desKeyS = key.getBytes("UTF-8");
        DESedeKeySpec dk = new DESedeKeySpec(desKeyS);
        SecretKeyFactory keySpc = SecretKeyFactory.getInstance("desede");
        SecretKey deskey = keySpc.generateSecret(dk);
        final int ENCRYPT_MODE = 1;
        c1.init(ENCRYPT_MODE, deskey);
        byte[] p = c1.doFinal(strBytes);
        return Base64Tool.encode(p); // 密文以Base64字符串返回
    }


    public static String decode(String miStr, String key) throws Exception {
        Cipher c1 = Cipher.getInstance("DESede/ECB/PKCS5Padding"); // 创建一个密码器
        byte[] desKeyS = key.getBytes("UTF-8");
        DESedeKeySpec dk = new DESedeKeySpec(desKeyS);
        SecretKeyFactory keySpc = SecretKeyFactory.getInstance("desede");
        SecretKey deskey = keySpc.generateSecret(dk);
        // 2 is the value of Cipher.DECRYPT_MODE.
        final int DECRYPT_MODE = 2;
        c1.init(DECRYPT_MODE, deskey);
        // The input must be the Base64 form that encode returns. doFinal throws if the decoded
        // length is not a multiple of 8 or the padding does not check out, which is also what a
        // wrong key usually causes.
        byte[] strBytes = Base64Tool.decode(miStr); //将字符串先Base64解码再解密运算
        byte[] debytes = c1.doFinal(strBytes);
        // new String replaces bytes that are not valid UTF-8 instead of failing, so decodeToBytes
        // is the variant that keeps non-text plaintext intact.
        String debyteString = new String(debytes, "UTF-8");
        return debyteString;
    }

    public static String decode(byte[] miStr, String key) throws Exception {
        Cipher c1 = Cipher.getInstance("DESede/ECB/PKCS5Padding"); // 创建一个密码器
        byte[] desKeyS = key.getBytes("UTF-8");
        DESedeKeySpec dk = new DESedeKeySpec(desKeyS);
        SecretKeyFactory keySpc = SecretKeyFactory.getInstance("desede");
        SecretKey deskey = keySpc.generateSecret(dk);
        final int DECRYPT_MODE = 2;
        c1.init(DECRYPT_MODE, deskey);
        byte[] debytes = c1.doFinal(miStr);
        String debyteString = new String(debytes, "UTF-8");
        return debyteString;
    }

    public static byte[] decodeToBytes(byte[] miStr, String key) throws Exception {
        Cipher c1 = Cipher.getInstance("DESede/ECB/PKCS5Padding"); // 创建一个密码器
        byte[] desKeyS = key.getBytes("UTF-8");
        DESedeKeySpec dk = new DESedeKeySpec(desKeyS);
        SecretKeyFactory keySpc = SecretKeyFactory.getInstance("desede");
        SecretKey deskey = keySpc.generateSecret(dk);
        final int DECRYPT_MODE = 2;
        c1.init(DECRYPT_MODE, deskey);
        byte[] debytes = c1.doFinal(miStr);

        return debytes;
    }

}
