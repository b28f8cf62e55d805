/*
 * Parses an XML stream with a DOM parser and returns the full text content of each element
 * directly under the root.
 */
package cn.com.norvaRex.easytoken.util.parser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResponseParser {

	/** The texts of the root element's child elements, in document order. */
	public static String[] parse(InputStream in) throws Exception {
		NodeList children = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(in).getDocumentElement().getChildNodes();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Whitespace between elements comes back as text nodes, so without this check
			// <r><a>1</a> <b>2</b></r> would not give just ["1","2"].
			if (child.getNodeType() == Node.ELEMENT_NODE)
				texts.add(child.getTextContent());
		}
		return texts.toArray(new String[texts.size()]);
	}
}
