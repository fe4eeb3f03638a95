package org.renvaren.app.lib.passage;

/**
 * A search result: the place found and the HTML snippet of the text around the match.
 */
public class Note {
	private final VerseReference reference;
	private final String text;

	/**
	 * Both values are kept as given, unchecked; text is already HTML.
	 */
	public Note(VerseReference reference, String text) {
		this.reference = reference;
		this.text = text;
	}

	public VerseReference getReference() {
		return reference;
	}

	public String getText() {
		return text;
	}
}
