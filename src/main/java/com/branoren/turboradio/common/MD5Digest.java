package com.branoren.turboradio.common;

import java.security.MessageDigest;

public class MD5Digest {

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits; ApiUtil upper-cases it for the sign.
	 */
	public static String getMD5(String text) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digest = md.digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder(32);
		for (byte b : digest) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
