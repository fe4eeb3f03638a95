/*
 * Turns tab-separated index lines into IndexEntry items, in input order.
 */
package org.renvaren.app.lib.passage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.util.StringUtil;

public class IndexEntryList extends ArrayList<IndexEntry>
{
	public void parseEntries(List<String> indexLines) {
		// A number, an optional "|note", a tab, then the name: "12|see also\tGrace" gives index
		// 12, note "see also" and name "Grace". Lines without a tab are skipped.
		Pattern pattern = Pattern.compile("(.*?)(?:\\|(.*))?\\t(.*)");

		for (String line : indexLines) {
			Matcher matcher = pattern.matcher(line);
			if (matcher.find()) {
				IndexEntry entry = new IndexEntry();
				entry.setIndex(StringUtil.parseInt(matcher.group(1)));
				if (StringUtil.isNotEmpty(matcher.group(2))) {
					entry.setNote(matcher.group(2));
				}
				entry.setName(matcher.group(3));
				add(entry);
			}
		}
	}
}
