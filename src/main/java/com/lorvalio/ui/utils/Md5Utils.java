/*
 * Hashes a string with MD5 and returns the digest as lowercase hex. A null input is hashed as an
 * empty string. Both checked exceptions are rethrown unchecked, because MD5 and UTF-8 are both
 * required on every Java platform.
 */
package com.lorvalio.ui.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as 32 lowercase hex digits (passwords are sent as md5(md5(password)), request
 * signs are md5 of their parts).
 */
public class Md5Utils {

	public static String md5(String text) {
		if (text == null) {
			text = "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking with 0xff stops sign extension, so byte -1 becomes 255 and prints as
				// "ff". Any byte below 16 keeps its leading zero, which keeps the result at 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
