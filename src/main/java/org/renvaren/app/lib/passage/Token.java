package org.renvaren.app.lib.passage;

/**
 * One piece of a book's text: a backslash marker such as "p", "v" or "f" (empty for plain text)
 * with its value, e.g. the number (and perhaps the text) of a "v" or the words of plain text.
 * The attributes (a marker's "|" part) are not kept: those of inline markers stay in the values.
 */
public class Token {
	private final String marker;
	private final String value;

	public Token(String marker, String attributes, String value) {
		this.marker = marker;
		this.value = value;
	}

	public String getMarker() {
		return marker;
	}

	public String getValue() {
		return value;
	}

	public boolean isVerse() {
		// Only the marker "v" counts; plain text uses an empty marker, not null.
		return marker.equals("v");
	}
}
