package cn.com.norvaRex.easytoken.util;

import java.util.ArrayList;
import java.util.List;

/** The app catalogue: its list version (name) and its apps. */
public class TokenGroup {
	private final String name;
	private final List<TokenInfo> items = new ArrayList<TokenInfo>();

	public TokenGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<TokenInfo> getItems() {
		// The live list; AppListHandler adds to it directly.
		return items;
	}
}
