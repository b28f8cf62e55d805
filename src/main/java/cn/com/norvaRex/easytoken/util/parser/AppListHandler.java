package cn.com.norvaRex.easytoken.util.parser;

import cn.com.norvaRex.easytoken.util.TokenGroup;
import cn.com.norvaRex.easytoken.util.TokenInfo;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the app catalogue that GetAppList answers:
 * <pre>
 * &lt;AppList version="3"&gt;
 *   &lt;App&gt;
 *     &lt;id&gt;00000001&lt;/id&gt;            app id
 *     &lt;name&gt;...&lt;/name&gt;            app name
 *     &lt;icon&gt;/appIcon/x.png&lt;/icon&gt;  icon url under serverBaseUrl + "/sotpcms"
 *     &lt;otplen&gt;6&lt;/otplen&gt;          otp length
 *     &lt;otptype&gt;4&lt;/otptype&gt;        otp type
 *     &lt;feecode&gt;MB*TD*jiaozhun&lt;/feecode&gt;  fee code
 *     &lt;keytype&gt;1&lt;/keytype&gt;        key type
 *     &lt;seedtype&gt;3&lt;/seedtype&gt;      seed type
 *   &lt;/App&gt;
 *   ...
 * &lt;/AppList&gt;
 * </pre>
 */
public class AppListHandler extends DefaultHandler {
	private TokenGroup tokenGroup;
	private Map<String, String> app;
	private final StringBuilder text = new StringBuilder();

	public TokenGroup getTokenGroup() {
		return tokenGroup;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Each element starts with empty text; characters() may arrive in several pieces, so it
		// appends.
		text.setLength(0);
		if (qName.equals("AppList")) {
			// An App outside an AppList root finds tokenGroup null when it ends.
			tokenGroup = new TokenGroup(attributes.getValue("version"));
		} else if (qName.equals("App")) {
			app = new HashMap<String, String>();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Fields are keyed by tag name; tags that TokenInfo does not read are kept but ignored.
		if (qName.equals("App")) {
			tokenGroup.getItems().add(new TokenInfo(app.get("id"), app.get("name"),
					app.get("icon"), app.get("otplen"), app.get("otptype"),
					app.get("feecode"), app.get("keytype"), app.get("seedtype")));
			app = null;
		} else if (app != null) {
			app.put(qName, text.toString().trim());
		}
	}
}
