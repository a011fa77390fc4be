package com.taltevel.helper.collect;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密解密工具
 *
 */
public class SecurityUtil {

	/**
	 * 加密
	 * 
	 * @param sSrc
	 *            加密前的字符串
	 * @param sKey
	 *            加密的密钥
	 */
	public static String Encrypt(String sSrc, String sKey) throws Exception {
		if (sKey == null) {
			System.out.print("Key为空null");
			return null;
		}
		// 判断Key是否为16位
		if (sKey.length() != 16) {
			System.out.print("Key长度不是16位");
			return null;
		}
		byte[] raw = sKey.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// "算法/模式/补码方式"
		// Encrypt and Decrypt must keep the same IV, or the first block decrypts wrongly.
		IvParameterSpec iv = new IvParameterSpec("2qr6ps29oxofydcw".getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

		byte[] encrypted = cipher.doFinal(sSrc.getBytes());

		// Base64.DEFAULT adds line breaks. Decrypt decodes with the same flag.
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}

	/**
	 * 解密
	 * 
	 * @param sSrc
	 *            解密前的字符串
	 * @param sKey
	 *            解密的密钥
	 */
	public static String Decrypt(String sSrc, String sKey) throws Exception {
		// Any failure, such as a wrong key or bad padding, returns null instead of throwing.
		try {
			if (sKey == null) {
				System.out.print("Key为空null");
				return null;
			}
			if (sKey.length() != 16) {// 判断Key是否为16位
				System.out.print("Key长度不是16位");
				return null;
			}
			byte[] raw = sKey.getBytes("ASCII");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// "算法/模式/补码方式"
			IvParameterSpec iv = new IvParameterSpec("2qr6ps29oxofydcw".getBytes());
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

			byte[] encrypted1 = Base64.decode(sSrc, Base64.DEFAULT);// 先用base64解码
			try {
				byte[] original = cipher.doFinal(encrypted1);
				return new String(original);
			} catch (Exception e) {
				System.out.println(e.toString());
				return null;
			}
		} catch (Exception ex) {
			System.out.println(ex.toString());
			return null;
		}
	}

}
