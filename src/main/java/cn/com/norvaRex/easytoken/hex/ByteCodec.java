/*
 * Converts between hex strings and byte arrays through one shared HexEncoder, wrapping its
 * IOExceptions in RuntimeExceptions so callers need no checked handling.
 */
package cn.com.norvaRex.easytoken.hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ByteCodec {

	private static final HexEncoder encoder = new HexEncoderImpl();

	public static byte[] decode(String s) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		try {
			encoder.decode(s, byteArrayOutputStream);
		} catch (IOException e) {
			throw new RuntimeException((new StringBuilder(
					"exception decoding Hex string: ")).append(e).toString());
		}

		return byteArrayOutputStream.toByteArray();
	}

	public static byte[] encode(byte data[]) {
		return encode(data, data.length);
	}

	/**
	 * Encodes the first length bytes into a fresh buffer; the public overload passes the full
	 * array length, so null data throws.
	 */
	private static byte[] encode(byte data[], int length) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		try {
			encoder.encode(data, length, byteArrayOutputStream);
		} catch (IOException e) {
			throw new RuntimeException((new StringBuilder(
					"exception encoding Hex string: ")).append(e).toString());
		}

		return byteArrayOutputStream.toByteArray();
	}
}
