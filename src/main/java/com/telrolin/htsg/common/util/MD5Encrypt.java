/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the raw 16-byte digest, not hex text.
 */
package com.telrolin.htsg.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Encrypt {

	public static byte[] encryptByMD5(String str) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
	}
}
