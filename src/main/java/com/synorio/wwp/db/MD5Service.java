package com.synorio.wwp.db;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Service {

	/** The hex MD5 of the text, used as a cache file name. */
	public static String EncoderByMd5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// The mask keeps negative bytes at two hex digits, so the 16 digest bytes always give
			// a 32-character name.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
