package common.util.bytes;

public class ByteFormatter {

	/** The bytes as upper-case hex pairs separated by spaces, e.g. "0A FF 10". */
	public static String format(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0)
				sb.append(' ');
			// The mask keeps negative bytes to two digits: -1 prints "FF". Empty input gives "".
			sb.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return sb.toString();
	}
}
