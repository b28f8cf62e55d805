/*
 * Reads a URL's GET response body as UTF-8 text into a StringBuffer, 1024 characters at a time,
 * until end of stream.
 */
package cn.com.norvaRex.easytoken.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {

	/** The body of a GET of url, read as UTF-8. */
	public static StringBuffer fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
		StringBuffer sb = new StringBuffer();
		char[] buffer = new char[1024];
		int n;
		while ((n = reader.read(buffer)) != -1) {
			// read may return fewer than 1024 characters, so only the first n are appended.
			sb.append(buffer, 0, n);
		}
		reader.close();
		return sb;
	}
}
