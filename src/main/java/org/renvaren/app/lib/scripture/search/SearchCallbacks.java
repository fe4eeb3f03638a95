package org.renvaren.app.lib.scripture.search;

import org.renvaren.app.lib.html.HtmlRenderer;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Chapter;
import org.renvaren.app.lib.passage.Note;
import org.renvaren.app.lib.passage.Scripture;

/**
 * How a SearchWorker reports its progress. The calls come from the thread that runs the search.
 */
public interface SearchCallbacks {
	/**
	 * It is called once per verse on the search thread.
	 */
	HtmlRenderer getRenderer();

	/** The first match of the search was found in this book. */
	void onFirstResult(Scripture scripture, Book book);

	/** A chapter holds matches; it is reported before its results. */
	void onResultFound(Scripture scripture, Book book, Chapter chapter);

	/** One matching verse, with its reference and its text as HTML. */
	void onResultsUpdated(Note result);
}
