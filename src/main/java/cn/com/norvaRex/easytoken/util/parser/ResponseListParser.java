package cn.com.norvaRex.easytoken.util.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ResponseListParser {

	/** A JSON array of strings, e.g. ["1.1","1.0"] (newest version first), as a list. */
	public static List<String> parse(StringBuffer json) throws JSONException {
		// Text that is not a JSON array throws; "[]" gives an empty list. Order is kept.
		JSONArray array = new JSONArray(json.toString());
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}
}
