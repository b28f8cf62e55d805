package common.text.xml.util;

public class XmlTagParser {

	/** The text between the first open tag and the close tag after it; null when either is missing. */
	public static String extractBetween(String text, String open, String close) {
		// A plain string search, not an XML parse: ("<a>x</a>", "<a>", "</a>") gives "x".
		int start = text.indexOf(open);
		if (start < 0)
			return null;
		start += open.length();
		int end = text.indexOf(close, start);
		if (end < 0)
			return null;
		return text.substring(start, end);
	}
}
