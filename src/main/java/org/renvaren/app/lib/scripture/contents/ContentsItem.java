package org.renvaren.app.lib.scripture.contents;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.passage.VerseReference;

/**
 * One entry of a contents screen, read from an item element:
 * {@code <item id="..."><title>..</title><subtitle>..</subtitle><image-filename>..</image-filename>
 * <link type="reference|screen" target=".."/></item>}. A reference link opens its target, a
 * reference such as "JHN 3:16"; a screen link opens the screen with that id.
 */
public class ContentsItem {
	public enum LinkType {
		LINK_TO_REFERENCE,
		LINK_TO_SCREEN
	}

	/**
	 * The text of a title or subtitle.
	 */
	public static class Title {
		private String text;

		Title(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}

	private String id;
	private Title title;
	private Title subtitle;
	private String imageFilename;
	private LinkType linkType;
	private String linkTarget;
	private VerseReference reference;

	public ContentsItem(Element element) {
		// A missing attribute gives "", as DOM getAttribute does.
		id = element.getAttribute("id");
		title = new Title(childText(element, "title"));
		subtitle = new Title(childText(element, "subtitle"));
		imageFilename = childText(element, "image-filename");
		Element link = child(element, "link");
		// Without a link, linkType, linkTarget and reference stay null.
		if (link != null) {
			linkTarget = link.getAttribute("target");
			// Any type other than "screen", a missing one included, is a reference link.
			linkType = link.getAttribute("type").equals("screen") ? LinkType.LINK_TO_SCREEN : LinkType.LINK_TO_REFERENCE;
			if (linkType == LinkType.LINK_TO_REFERENCE) {
				// A target not in reference form still gives a reference, one with no book, so
				// hasReference is true; hasBookId tells them apart.
				reference = new VerseReference(linkTarget);
			}
		}
	}

	/**
	 * Returns the first child element with the given name, or null.
	 */
	static Element child(Element parent, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Only direct children are searched; tag names match exactly, case included.
			if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * Returns the trimmed text of the first child element with the given name, or "".
	 */
	static String childText(Element parent, String name) {
		Element element = child(parent, name);
		// The text includes that of any nested elements.
		return element != null ? element.getTextContent().trim() : "";
	}

	public String getId() {
		return id;
	}

	public boolean hasTitle() {
		return StringUtil.isNotEmpty(title.getText());
	}

	public Title getTitle() {
		return title;
	}

	public boolean hasSubtitle() {
		return StringUtil.isNotEmpty(subtitle.getText());
	}

	public Title getSubtitle() {
		return subtitle;
	}

	public boolean hasImage() {
		return StringUtil.isNotEmpty(imageFilename);
	}

	public String getImageFilename() {
		return imageFilename;
	}

	public LinkType getLinkType() {
		return linkType;
	}

	public String getLinkTarget() {
		return linkTarget;
	}

	public boolean hasReference() {
		return reference != null;
	}

	public VerseReference getReference() {
		return reference;
	}
}
