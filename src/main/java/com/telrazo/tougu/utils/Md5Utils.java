/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters.
 */
package com.telrazo.tougu.utils;

import java.security.MessageDigest;

public class Md5Utils {
	private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4",
			"5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	private static String toHex(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			resultSb.append(byteToHex(b[i]));
		}
		return resultSb.toString();
	}

	private static String byteToHex(byte b) {
		// Bytes are signed, so adding 256 maps -1 to 255, which gives "f" and "f", while 26 gives
		// "1" and "a".
		int n = b;
		if (n < 0)
			n = 256 + n;
		int d1 = n / 16;
		int d2 = n % 16;
		return HEX_DIGITS[d1] + HEX_DIGITS[d2];
	}

	public static String md5(String origin) {
		// If anything throws, the unhashed copy of the input is returned instead, and a null input
		// ends as null.
		String resultString = null;
		try {
			resultString = new String(origin);
			MessageDigest md = MessageDigest.getInstance("MD5");
			if (null != "UTF-8" && !"".equals("UTF-8")) {
				resultString = toHex(md.digest(resultString.getBytes("UTF-8")));
			} else {
				resultString = toHex(md.digest(resultString.getBytes()));
			}

		} catch (Exception e) {

		}
		return resultString;
	}
}
