package org.renvaren.app.lib.content.parser.text;

import org.renvaren.app.lib.pagemap.PageRefMapper;
import org.renvaren.app.lib.passage.VerseReference;

/**
 * What reading the text of a book needs to know beyond the text, such as the verses that are
 * read under another name.
 */
public class TextProcessor {
	private final String bookId;
	private final PageRefMapper verseMappings;

	public TextProcessor(String bookId) {
		this.bookId = bookId;
		this.verseMappings = new PageRefMapper(bookId);
	}

	/**
	 * Verses "from" of the book are read as verses "to", e.g. "6-9" as "7-10".
	 */
	public void addVerseMapping(String fromVerse, String toVerse) {
		// Both references carry an empty collection id and this processor's book id, so a mapping
		// never leads to another book.
		verseMappings.addMapping(new VerseReference("", bookId, fromVerse),
				new VerseReference("", bookId, toVerse));
	}
}
