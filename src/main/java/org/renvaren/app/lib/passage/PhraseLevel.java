package org.renvaren.app.lib.passage;

/**
 * What a citation of a timing file stands for: a phrase of a verse, a whole verse or a heading.
 */
public enum PhraseLevel {
	/**
	 * NONE is for a citation with none of these levels.
	 */
	NONE,
	PHRASE_LEVEL,
	VERSE_LEVEL,
	HEADING_LEVEL
}
