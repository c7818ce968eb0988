/*
 * Encrypts text with DES in ECB mode and PKCS5 padding, using a fixed key, and returns the
 * ciphertext as uppercase hex. Cipher errors are rethrown unchecked, so callers see no checked
 * exception.
 */
package com.torrorio.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务器约定的 DES 编码:DES/ECB/PKCS5Padding,UTF-8 文本,结果为大写十六进制
 */
public class DESCrypts {

	private static final String KEY = "sftflyz8";

	public static String Encrypt(String str) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "DES"));
			// PKCS5 padding always adds 1 to 8 bytes, so 8 bytes of UTF-8 input become 16 cipher
			// bytes and 32 hex characters.
			byte[] bytes = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// The mask turns the signed byte into 0 to 255, so -1 is written as "FF".
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
