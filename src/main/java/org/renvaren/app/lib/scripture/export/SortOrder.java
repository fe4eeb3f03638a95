package org.renvaren.app.lib.scripture.export;

/**
 * Orders for annotation lists (reference, date modified, colour) and for song lists (number,
 * title).
 */
public enum SortOrder {
	REFERENCE,
	DATE_MODIFIED,
	COLOR,
	BY_SONG_NUMBER,
	BY_SONG_TITLE
}
