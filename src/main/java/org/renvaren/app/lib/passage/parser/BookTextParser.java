package org.renvaren.app.lib.passage.parser;

import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Chapter;
import org.renvaren.app.lib.passage.Token;
import org.renvaren.app.lib.style.MarkerInfo;
import org.renvaren.app.lib.style.MarkerSet;
import org.renvaren.app.lib.style.MarkerType;

/**
 * Reads the text of a book, written with backslash markers, into the book. The text is cut at
 * each \c, \v and \id and at each marker of the marker set that is not inline; the value of a cut
 * is the text up to the next one, so inline markers, footnotes (\f ... \f*) and cross references
 * (\x ... \x*) stay in it. Before the first \c the book places the tokens (introduction, titles,
 * headers); from then on they go to the chapter, remarks left out.
 */
public class BookTextParser {
	/** An opening marker such as "\p" or "\s1"; closers ("\wj*") and nested ones ("\+wj") are not. */
	private static final Pattern MARKER = Pattern.compile("\\\\([a-z][a-z0-9]*)(?=\\s|\\\\|$)");

	private final MarkerSet markers;

	public BookTextParser(MarkerSet markers) {
		this.markers = markers;
	}

	public void parse(String text, Book book) {
		// Each loop finds the next marker; one that is not a cut is passed over, so its text stays
		// in the current value.
		Matcher m = MARKER.matcher(text);
		Chapter page = null;
		String marker = null;
		int start = 0;
		boolean found;
		do {
			found = m.find();
			// continue goes to the while test, which is true here, so the search goes on.
			if (found && !isCut(m.group(1))) {
				continue;
			}
			// Text before the first cut has no marker and is dropped.
			if (marker != null) {
				// After the last cut, the value runs to the end of the text.
				String value = text.substring(start, found ? m.start() : text.length());
				// Whitespace runs, line breaks included, become one space, e.g. "In the\n
				// beginning" gives "In the beginning".
				page = addToken(book, page, marker, value.replaceAll("\\s+", " ").trim());
			}
			if (found) {
				marker = m.group(1);
				start = m.end();
			}
		} while (found);
	}

	private boolean isCut(String name) {
		MarkerInfo info = markers.get(name);
		// c, v and id cut even when the marker set lacks them.
		return name.equals("c") || name.equals("v") || name.equals("id") || (info != null && !info.isInline());
	}

	/**
	 * Adds the token and returns the chapter that the next tokens go to.
	 */
	private Chapter addToken(Book book, Chapter page, String marker, String value) {
		EnumSet<MarkerType> flags = MarkerInfo.flagsOf(markers.get(marker));
		if (marker.equals("c")) {
			page = book.getOrCreatePage(StringUtil.parseInt(value));
			page.addToken(new Token(marker, "", value));
		} else if (page == null || marker.equals("id")) {
			book.addNode(marker, flags, value);
		} else if (!flags.contains(MarkerType.COMMENT)) {
			page.addToken(new Token(marker, "", value));
		}
		return page;
	}
}
