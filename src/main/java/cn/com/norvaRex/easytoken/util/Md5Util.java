package cn.com.norvaRex.easytoken.util;

import cn.com.norvaRex.easytoken.hex.ByteCodec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/** MD5 of the string's bytes as 32 lower-case hex digits. */
	public static String md5(String s) {
		try {
			// Uses the default charset. MD5 is required on every Java platform, so the exception
			// is not expected.
			return new String(ByteCodec.encode(MessageDigest.getInstance("MD5").digest(s.getBytes())));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
