package org.renvaren.app.lib.passage;

/**
 * The kind of a book, from the type attribute of its book element.
 */
public enum BookType {
	UNDEFINED,
	DEFAULT,
	GLOSSARY,
	SONG_BOOK,
	PICTURE_STORY,
	AUDIO_ONLY;

	/**
	 * Reads a name such as "song-book" in any case; an unknown name gives DEFAULT.
	 */
	public static BookType parse(String value) {
		for (BookType type : values()) {
			// "_" becomes "-", so "song-book" matches SONG_BOOK. The value is trimmed, so null
			// throws.
			if (type.name().replace('_', '-').equalsIgnoreCase(value.trim())) {
				return type;
			}
		}
		// UNDEFINED is returned only for the text "undefined".
		return DEFAULT;
	}
}
