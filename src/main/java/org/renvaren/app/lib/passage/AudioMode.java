package org.renvaren.app.lib.passage;

/**
 * How the audio of a book is stored: none yet, one file for the whole book, or a file per phrase.
 */
public enum AudioMode {
	NONE,
	SINGLE_FILE,
	FILE_PER_PHRASE;

	/**
	 * Reads a name such as "single-file" in any case; an unknown name gives NONE.
	 */
	public static AudioMode parse(String value) {
		for (AudioMode mode : values()) {
			// "_" becomes "-", so "single-file" matches SINGLE_FILE. The value is trimmed, so null
			// throws.
			if (mode.name().replace('_', '-').equalsIgnoreCase(value.trim())) {
				return mode;
			}
		}
		return NONE;
	}
}
