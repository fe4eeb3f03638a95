package org.renvaren.app.lib.scripture.search;

/**
 * A verse section of a chapter, named by its section id.
 */
public class VerseItem {
	private String sectionId;

	public VerseItem(String sectionId) {
		// The id is stored as given; null is not rejected.
		this.sectionId = sectionId;
	}

	public String getSectionId() {
		return sectionId;
	}
}
