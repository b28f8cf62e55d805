package cn.com.norvaRex.easytoken.hex;

import java.io.IOException;
import java.io.OutputStream;

/** Lower-case hex: two ASCII digits per byte. */
public class HexEncoderImpl implements HexEncoder {

	/**
	 * Lower-case digits, so the output of encode is always lower case.
	 */
	private static final byte[] DIGITS = "0123456789abcdef".getBytes();

	public int encode(byte data[], int length, OutputStream out)
			throws IOException {
		for (int i = 0; i < length; i++) {
			// The byte widens with its sign, so the mask is needed: 0xF0 >>> 4 is 0x0FFFFFFF,
			// masked to 0xf.
			out.write(DIGITS[(data[i] >>> 4) & 0x0f]);
			out.write(DIGITS[data[i] & 0x0f]);
		}
		return length * 2;
	}

	/** Whitespace is skipped; any other non-hex character or an odd digit count is an error. */
	public int decode(String s, OutputStream out) throws IOException {
		// high holds a pending first digit, or -1 when none; count is the number of bytes written.
		int count = 0, high = -1;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (Character.isWhitespace(ch))
				continue;
			// Accepts both cases, so "0A ff" writes 0x0A, 0xFF and returns 2.
			int digit = Character.digit(ch, 16);
			if (digit < 0)
				throw new IOException("invalid characters encountered in Hex string");
			if (high < 0) {
				high = digit;
			} else {
				out.write((high << 4) | digit);
				high = -1;
				count++;
			}
		}
		// Bytes already written stay in out when an error is thrown.
		if (high >= 0)
			throw new IOException("odd number of digits in Hex string");
		return count;
	}
}
