package org.renvaren.app.lib.scripture.search;

import java.text.Normalizer;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.renvaren.app.lib.common.data.SearchParams;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Chapter;
import org.renvaren.app.lib.passage.Note;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.passage.Token;
import org.renvaren.app.lib.passage.VerseReference;

/**
 * Searches the verses of the primary book collection with the source's search parameters, in the
 * verse text that the callbacks' renderer gives. Each matching verse is reported as a Note holding
 * its reference and its text as HTML, the match in bold. The search stops at the limit of the
 * parameters, when paused (the next run goes on from the chapter it stopped at) or when its thread
 * is interrupted.
 */
public class SearchWorker implements Runnable {
	private SearchCallbacks callbacks;
	private AppContext source;
	/**
	 * This is volatile because it is set from another thread and read by the search thread between
	 * chapters.
	 */
	private volatile boolean paused;
	/**
	 * The book and chapter indexes survive a run, so a paused search resumes at the chapter it
	 * stopped at.
	 */
	private int bookIndex;
	private int chapterIndex;
	/**
	 * The count also survives runs, so onFirstResult fires only once per worker.
	 */
	private int count;

	public SearchWorker(SearchCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public void setSource(AppContext source) {
		this.source = source;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	@Override
	public void run() {
		SearchParams params = source.getSearchParams();
		boolean accents = params.isAccents();
		// Whole-word searches take the match from group 2. The pattern must have that group, or
		// matcher.start throws.
		int group = params.isWholeWords() ? 2 : 1;
		Pattern pattern;
		try {
			// The pattern is normalised the same way as the verse text, so both sides match with
			// or without their marks.
			pattern = Pattern.compile(normalize(params.getPattern(), accents), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		} catch (PatternSyntaxException e) {
			// A pattern that does not compile ends the search with no callbacks at all.
			return;
		}
		Scripture scripture = source.getPrimaryBook();
		List<Book> books = scripture.getBooks();
		// chapterIndex is reset only on moving to the next book, so a resumed run keeps its saved
		// chapter.
		for (; bookIndex < books.size(); bookIndex++, chapterIndex = 0) {
			Book book = books.get(bookIndex);
			List<Chapter> chapters = book.getPages();
			for (; chapterIndex < chapters.size(); chapterIndex++) {
				// Pause and interrupt are checked only between chapters, so a chapter is always
				// searched to its end.
				if (paused || Thread.currentThread().isInterrupted()) {
					return;
				}
				Chapter chapter = chapters.get(chapterIndex);
				boolean found = false;
				for (Token token : chapter.getTokens()) {
					if (!token.isVerse()) {
						continue;
					}
					// The verse number is the text before the first space of the token value.
					String number = token.getValue().split(" ", 2)[0];
					// Non-breaking spaces become plain spaces, so a space in the pattern matches
					// them.
					String text = callbacks.getRenderer().getVerseText(chapter, number).replace('\u00A0', ' ');
					String html = findMatch(text, pattern, group, accents);
					if (html == null) {
						continue;
					}
					// A count of 0 here means this is the first match of the whole search.
					if (count == 0) {
						callbacks.onFirstResult(scripture, book);
					}
					if (!found) {
						callbacks.onResultFound(scripture, book, chapter);
						found = true;
					}
					count++;
					source.getDisplayOptions().setCount(count);
					VerseReference reference = new VerseReference(scripture.getId(), book.getBookId(), chapter.getNumber(), number);
					callbacks.onResultsUpdated(new Note(reference, html));
					// The count is checked right after it is incremented, so the search stops at
					// exactly the limit.
					if (count == params.getLimit()) {
						return;
					}
				}
			}
		}
	}

	/**
	 * Composed text when accents must match; otherwise decomposed, without its combining marks.
	 */
	private static String normalize(String text, boolean accents) {
		// NFD splits an accented letter into a base letter and a mark. Dropping the Mn marks
		// leaves only the base letters.
		String result = Normalizer.normalize(text, accents ? Normalizer.Form.NFC : Normalizer.Form.NFD);
		return accents ? result : result.replaceAll("\\p{Mn}", "");
	}

	/**
	 * Returns the verse as HTML with its first match in bold, or null when it does not match.
	 * Without accents the match is made on the text without marks, and mapped back.
	 */
	private static String findMatch(String text, Pattern pattern, int group, boolean accents) {
		text = Normalizer.normalize(text, accents ? Normalizer.Form.NFC : Normalizer.Form.NFD);
		StringBuilder plain = new StringBuilder();
		// position maps each index in plain to its index in text. The extra slot holds the end of
		// the text.
		int[] position = new int[text.length() + 1];
		for (int i = 0; i < text.length(); i++) {
			// Marks are skipped only when accents don't matter. The base letter's index still
			// points at the mark-bearing text.
			if (accents || Character.getType(text.charAt(i)) != Character.NON_SPACING_MARK) {
				position[plain.length()] = i;
				plain.append(text.charAt(i));
			}
		}
		// Example: "éa" in NFD is e, U+0301, a. Then plain is "ea" and position is [0, 2, 3].
		position[plain.length()] = text.length();
		Matcher matcher = pattern.matcher(plain);
		if (!matcher.find()) {
			return null;
		}
		int start = position[matcher.start(group)];
		// In that example, a match of "e" ends at plain index 1, which maps to 2, so the mark
		// stays inside the bold.
		int end = position[matcher.end(group)];
		String html = StringUtil.escapeText(text.substring(0, start)) + "<b>" + StringUtil.escapeText(text.substring(start, end))
				+ "</b>" + StringUtil.escapeText(text.substring(end));
		// NFC recomposes the decomposed letters and marks for display.
		return Normalizer.normalize(html, Normalizer.Form.NFC);
	}
}
