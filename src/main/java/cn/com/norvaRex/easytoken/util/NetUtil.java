package cn.com.norvaRex.easytoken.util;

import com.pridarix.OtpGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {

	/** The body of a GET of url. */
	public static InputStream openStream(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		return conn.getInputStream();
	}

	/** Saves the body of a GET of url as the file path, creating the folder dir first; false on any failure. */
	public static boolean downloadFile(String url, String path, String dir) {
		try {
			// The result of mkdirs is not checked, so an existing folder is fine.
			new File(dir).mkdirs();
			InputStream in = openStream(url);
			OutputStream out = new FileOutputStream(path);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Index of appId in AppConstants.names (the apps with a built-in key), or -1. */
	public static int indexOfName(String appId) {
		// Exact, case-sensitive match; a null appId gives -1.
		for (int i = 0; i < AppConstants.names.length; i++) {
			if (AppConstants.names[i].equals(appId))
				return i;
		}
		return -1;
	}

	/** The bytes read as one big-endian number (of more than 8 bytes the last 8 count). */
	public static long bytesToNumber(byte[] bytes) {
		long value = 0;
		for (byte b : bytes) {
			// The mask stops sign extension: {0x01, 0xFF} gives 511, and an empty array gives 0.
			value = (value << 8) | (b & 0xFF);
		}
		return value;
	}

	/** The counter as 8 bytes, big-endian (the form hmacOtp gives its counter). */
	public static byte[] intToBytes(int num) {
		// The int widens to long with its sign, so -1 gives eight 0xFF bytes.
		return convertTime(num);
	}

	/** The time as 8 bytes, big-endian. */
	public static byte[] convertTime(long time) {
		return OtpGenerator.longToBytes(time);
	}

	/** The hex digits in pairs joined by '*', e.g. "0A1B2C" gives "0A*1B*2C". */
	public static String hexToStarList(String hex) {
		StringBuilder sb = new StringBuilder();
		// With an odd length the last group is one digit: "ABC" gives "AB*C"; "" gives "".
		for (int i = 0; i < hex.length(); i += 2) {
			if (i > 0)
				sb.append('*');
			sb.append(hex, i, Math.min(i + 2, hex.length()));
		}
		return sb.toString();
	}
}
