package org.renvaren.app.lib.passage;

/**
 * The form a book's text is written in: backslash markers (SFM) or HTML.
 */
public enum BookFormat {
	/**
	 * Backslash markers look like "\c 3" or "\v 1".
	 */
	SFM,
	HTML
}
