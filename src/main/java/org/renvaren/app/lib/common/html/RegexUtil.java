package org.renvaren.app.lib.common.html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Regular expression helpers for HTML text.
 */
public class RegexUtil {
	/**
	 * A name, optional spaces around "=", then a value in double quotes, in single quotes or bare.
	 * Group 2, 3 or 4 holds whichever form matched.
	 */
	private static final Pattern ATTRIBUTE =
			Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");

	/**
	 * Reads the attributes in the text of a tag, e.g. ` class="a" lang='en'`. The values are
	 * kept as written; getValue gives null for a missing name.
	 */
	public static Attributes parseAttributes(String attrText) {
		AttributesImpl attributes = new AttributesImpl();
		Matcher m = ATTRIBUTE.matcher(attrText);
		while (m.find()) {
			// An empty quoted value gives "", not null, because its group still matched.
			String value = (m.group(2) != null) ? m.group(2) : (m.group(3) != null) ? m.group(3) : m.group(4);
			attributes.addAttribute("", m.group(1), m.group(1), "CDATA", value);
		}
		return attributes;
	}
}
