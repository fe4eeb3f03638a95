package org.renvaren.app.lib.content.parser.html;

import org.renvaren.app.lib.common.FileTextReader;
import org.renvaren.app.lib.common.data.Entry;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.parser.bloom.BloomParser;

/**
 * Makes the pages of a book from an HTML file; the HTML books read are Bloom books.
 */
public class HtmlConverter {
	private final Book book;

	public HtmlConverter(Book book) {
		this.book = book;
	}

	public static boolean canConvert(String name) {
		// The test ignores case, so "BOOK.HTM" is accepted. The name must not be null.
		String lower = name.toLowerCase();
		return lower.endsWith(".htm") || lower.endsWith(".html");
	}

	/**
	 * Reads the file; a Bloom book gives a page for each of its content pages. The entry, which
	 * may be null, is applied to the audio of each page.
	 */
	public void convert(String name, Entry entry) {
		String content = FileTextReader.readTextWithNewlines(name).toString();
		// A file not in Bloom format adds no pages and raises no error.
		if (BloomParser.isBloomFormat(content)) {
			new BloomParser(book).parse(content, entry);
		}
	}
}
