package org.renvaren.app.lib.passage;

/**
 * The introduction of a book, page number 0.
 */
public class Introduction extends Chapter {
	public Introduction() {
		// Page 0 is the introduction, the same number VerseReference uses for it.
		super(0, 0);
	}

	@Override
	public boolean isIntroduction() {
		return true;
	}
}
