/*
 * Checks the OTP and SM3 code: HMAC codes for an ASCII key over counters 0 to 9, and SM3 digests
 * for fixed inputs and for input fed in parts. It also checks that ten-digit codes extend
 * six-digit ones and that generateCode rejects missing or out-of-range arguments.
 */
package com.pridarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import cn.com.norvaRex.easytoken.hex.ByteCodec;
import com.selvarel.Sm3Core;
import com.selvarel.Sm3Hasher;
import java.util.Arrays;
import org.junit.Test;

public class OtpGeneratorTest {

	@Test
	public void hmacOtpMatchesRfc4226() throws Exception {
		String[] expected = { "755224", "287082", "359152", "969429", "338314",
				"254676", "287922", "162583", "399871", "520489" };
		byte[] key = "12345678901234567890".getBytes("US-ASCII");
		for (int c = 0; c < expected.length; c++)
			assertEquals(expected[c], OtpGenerator.hmacOtp(key, c, 6));
	}

	@Test
	public void sm3MatchesStandardVectors() {
		assertArrayEquals(ByteCodec.decode("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0"),
				new Sm3Hasher().update("abc".getBytes()));
		StringBuilder abcd = new StringBuilder();
		for (int i = 0; i < 16; i++)
			abcd.append("abcd");
		assertArrayEquals(ByteCodec.decode("debe9ff92275b8a138604889c18e5a4d6fdb70e5387e5765293dcba39c0c5732"),
				new Sm3Hasher().update(abcd.toString().getBytes()));
		Sm3Hasher fed = new Sm3Hasher();
		fed.update("ab".getBytes());
		// Feeding "ab" and then "c" must give the same digest as "abc" in one call.
		assertArrayEquals(new Sm3Hasher().update("abc".getBytes()), fed.update("c".getBytes()));
		byte[] padded = Sm3Core.padMessage(new byte[0], 1 << 22);
		assertArrayEquals(ByteCodec.decode("0000000080000000"), Arrays.copyOfRange(padded, 56, 64));
	}

	@Test
	public void tenDigitCodesEndInTheSixDigitCode() {
		byte[] key = "0123456789abcdef".getBytes();
		for (int c = 0; c < 8; c++)
			assertEquals(OtpGenerator.generateCode(null, null, c, null, key, 6),
					OtpGenerator.generateCode(null, null, c, null, key, 10).substring(4));
	}

	@Test
	public void generateCodeRejectsBadInput() {
		byte[] key = new byte[16];
		// With neither a time nor a counter there is nothing to derive the code from.
		assertThrows(Exception.class, () -> OtpGenerator.generateCode(null, null, null, null, key, 6));
		// A 15-byte key is refused.
		assertThrows(Exception.class, () -> OtpGenerator.generateCode(60L, 30, null, null, new byte[15], 6));
		// Digit counts of 0 and 11 are refused, while 6 and 10 work.
		assertThrows(Exception.class, () -> OtpGenerator.generateCode(60L, 30, null, null, key, 0));
		assertThrows(Exception.class, () -> OtpGenerator.generateCode(60L, 30, null, null, key, 11));
		assertEquals(6, OtpGenerator.generateCode(60L, 30, 1, "12345678", key, 6).length());
	}
}
