package org.renvaren.app.lib.scripture.contents;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One screen of the contents, read from {@code <screen id=".."><title>..</title><item .../>...
 * </screen>}. The position of an item in getItems() is its link number.
 */
public class ContentsScreen {
	private String id;
	private ContentsItem.Title title;
	private List<ContentsItem> items = new ArrayList<>();

	public ContentsScreen(Element element) {
		id = element.getAttribute("id");
		title = new ContentsItem.Title(ContentsItem.childText(element, "title"));
		// Only direct item children are read, in document order, which gives the link numbers.
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && ((Element) node).getTagName().equals("item")) {
				items.add(new ContentsItem((Element) node));
			}
		}
	}

	public String getId() {
		return id;
	}

	public ContentsItem.Title getTitle() {
		return title;
	}

	public List<ContentsItem> getItems() {
		return items;
	}
}
