package cn.com.norvaRex.easytoken.util;

import cn.com.norvaRex.easytoken.hex.ByteCodec;

public class HexEncoder {

	/** Hex of the string's bytes (default charset), e.g. "AB1" gives "414231". */
	public static String toHex(String s) {
		// Uses the default charset, so non-ASCII text can give different hex on different devices.
		return new String(ByteCodec.encode(s.getBytes()));
	}
}
