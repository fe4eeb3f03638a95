package org.renvaren.app.lib.passage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * A place in a book collection: a book, a chapter (0 is the introduction, -1 none) and verses
 * such as "16" or "16-18", perhaps ending in another chapter. Book ids are interned, so equal ids
 * are the same String.
 */
public class VerseReference {
	/**
	 * Groups: 1 collection, 2 book, 3 chapter, 4 verses (a number with an optional letter, e.g.
	 * "16a-18"), 5 and 6 end chapter and verse. The end part needs a chapter before it.
	 */
	private static final Pattern REFERENCE = Pattern.compile(
			"^(?:(\\w+)\\.)?(\\w+)(?:\\s+(\\d+)(?::(\\d+\\w?(?:-\\d+\\w?)?))?(?:-(\\d+):(\\d+))?)?$");

	private String collectionId = "";
	private String bookId = "";
	private int chapter = -1;
	private String verse = "";
	private int endChapter = -1;
	private int endVerse = 0;

	/**
	 * Reads "[collection.]BOOK [chapter[:verses][-endChapter:endVerse]]", e.g. "C01.JHN 3:16-18"
	 * or "JHN 3:16-4:2". Text of another form gives a reference to no book.
	 */
	public VerseReference(String reference) {
		Matcher m = REFERENCE.matcher(reference.trim());
		// With no match every field keeps its default: no book, chapter -1, no verse, no end
		// chapter.
		if (m.find()) {
			setIds(m.group(1), m.group(2));
			// The groups hold digits only, but a number too large for an int throws
			// NumberFormatException.
			chapter = m.group(3) != null ? Integer.parseInt(m.group(3)) : -1;
			verse = m.group(4) != null ? m.group(4) : "";
			if (m.group(5) != null) {
				endChapter = Integer.parseInt(m.group(5));
				// Group 6 is always set when group 5 is, as the pattern takes them as a pair.
				endVerse = Integer.parseInt(m.group(6));
			}
		}
	}

	/**
	 * Verses of a book with no chapter, e.g. "6" or "6-9".
	 */
	public VerseReference(String collectionId, String bookId, String verses) {
		setIds(collectionId, bookId);
		this.verse = verses;
	}

	/**
	 * The verse section of a chapter; its section id is the verse text, e.g. "16".
	 */
	public VerseReference(String collectionId, String bookId, int chapter, String sectionId) {
		setIds(collectionId, bookId);
		this.chapter = chapter;
		this.verse = sectionId;
	}

	private void setIds(String collectionId, String bookId) {
		this.collectionId = collectionId != null ? collectionId : "";
		// A null id becomes "", which hasBookId reports as no book.
		this.bookId = bookId != null ? bookId.intern() : "";
	}

	public String getCollectionId() {
		return collectionId;
	}

	public String getBookId() {
		return bookId;
	}

	public boolean hasBookId() {
		return StringUtil.hasText(bookId);
	}

	public int getChapter() {
		return chapter;
	}

	public String getVerse() {
		return verse;
	}

	public boolean hasVerse() {
		return StringUtil.hasText(verse);
	}

	public boolean hasVerseRange() {
		return VerseRange.isRange(verse);
	}

	public int getFirstVerse() {
		return new VerseRange(verse).getStartNum();
	}

	public int getLastVerse() {
		return new VerseRange(verse).getEndNum();
	}

	public boolean containsVerse(int number) {
		return hasVerse() && number >= getFirstVerse() && number <= getLastVerse();
	}

	public boolean hasEndChapter() {
		return endChapter >= 0;
	}

	public int getEndChapter() {
		return endChapter;
	}

	public int getEndVerse() {
		return endVerse;
	}
}
