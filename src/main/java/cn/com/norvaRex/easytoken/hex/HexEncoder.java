/*
 * Contract for writing hex-encoded or hex-decoded bytes to a stream; both methods may throw
 * IOException.
 */
package cn.com.norvaRex.easytoken.hex;

import java.io.IOException;
import java.io.OutputStream;

public interface HexEncoder {

	public abstract int encode(byte data[], int length, OutputStream out)
			throws IOException;

	public abstract int decode(String s, OutputStream out)
			throws IOException;
}
