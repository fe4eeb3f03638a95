package org.renvaren.app.lib.passage;

/**
 * A place to move to: a page of a book of a book collection.
 */
public class ParallelSection {
	private final Scripture scripture;
	private final Book book;
	private final Chapter chapter;

	/**
	 * The three are kept as given, with no check that the chapter is in the book or the book in
	 * the collection.
	 */
	public ParallelSection(Scripture scripture, Book book, Chapter chapter) {
		this.scripture = scripture;
		this.book = book;
		this.chapter = chapter;
	}

	public Scripture getScripture() {
		return scripture;
	}

	public Book getBook() {
		return book;
	}

	public Chapter getChapter() {
		return chapter;
	}
}
