package cn.com.norvaRex.easytoken.util;

import cn.com.norvaRex.easytoken.hex.ByteCodec;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES "DESede/ECB/NoPadding". A 16-byte key K1K2 is used as K1K2K1, a 24-byte key as it is;
 * the data is padded on the right with zero bytes to a multiple of 8 bytes.
 */
public class TripleDesCipher {

	/** Encrypts hex data under a hex key; the ciphertext as upper-case hex, null on a crypto error. */
	public static String encrypt(String keyHex, String dataHex) {
		byte[] result = encryptBytes(ByteCodec.decode(keyHex), ByteCodec.decode(dataHex));
		return result == null ? null : new String(ByteCodec.encode(result)).toUpperCase();
	}

	/** The ciphertext bytes, null on a crypto error. */
	public static byte[] encryptBytes(byte[] key, byte[] data) {
		byte[] fullKey = key;
		if (key.length == 16) {
			fullKey = new byte[24];
			System.arraycopy(key, 0, fullKey, 0, 16);
			// Copies K1 into the last 8 bytes. Keys of other lengths go in unchanged, and any
			// length but 24 then fails in init and gives null.
			System.arraycopy(key, 0, fullKey, 16, 8);
		}
		// Rounds up to whole 8-byte blocks: 5 bytes give 8, 8 stay 8, 0 give an empty ciphertext.
		// Trailing zero bytes in the data cannot be told from the padding.
		byte[] padded = new byte[(data.length + 7) / 8 * 8];
		System.arraycopy(data, 0, padded, 0, data.length);
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fullKey, "DESede"));
			return cipher.doFinal(padded);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}
}
