package org.renvaren.app.lib.scripture.search;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.renvaren.app.lib.common.data.SearchParams;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Chapter;
import org.renvaren.app.lib.passage.Note;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.passage.Token;
import org.renvaren.app.lib.passage.VerseReference;
import org.renvaren.app.lib.scripture.html.HtmlBuilder;

/**
 * Searches the verses of the primary book collection with the source's search parameters. Each
 * matching verse is reported as a Note holding its reference and its text as HTML, the match in
 * bold. The search stops at the limit of the parameters, when paused (the next run goes on from
 * the chapter it stopped at) or when its thread is interrupted.
 */
public class SearchWorker implements Runnable {
	/**
	 * Markers whose text is not verse text: headings, chapter labels, remarks and notes.
	 */
	private static final Pattern NON_VERSE_MARKER = Pattern.compile("(c[lpad]?|s\\d*|ms\\d*|mr|sr|rq?|d|sp|qa|rem|ef|ex|[fx][a-z]*)\\*?");

	private SearchCallbacks callbacks;
	private AppContext source;
	private HtmlBuilder markup = new HtmlBuilder();
	private volatile boolean paused;
	private int bookIndex;
	private int chapterIndex;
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
		int group = params.isWholeWords() ? 2 : 1;
		Pattern pattern;
		try {
			pattern = Pattern.compile(normalize(params.getPattern(), accents), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		} catch (PatternSyntaxException e) {
			return;
		}
		Scripture scripture = source.getPrimaryBook();
		List<Book> books = scripture.getBooks();
		for (; bookIndex < books.size(); bookIndex++, chapterIndex = 0) {
			Book book = books.get(bookIndex);
			List<Chapter> chapters = book.getPages();
			for (; chapterIndex < chapters.size(); chapterIndex++) {
				if (paused || Thread.currentThread().isInterrupted()) {
					return;
				}
				Chapter chapter = chapters.get(chapterIndex);
				boolean found = false;
				for (String[] verse : readVerses(chapter)) {
					String html = findMatch(verse[1], pattern, group, accents);
					if (html == null) {
						continue;
					}
					if (count == 0) {
						callbacks.onFirstResult(scripture, book);
					}
					if (!found) {
						callbacks.onResultFound(scripture, book, chapter);
						found = true;
					}
					count++;
					source.getDisplayOptions().setCount(count);
					VerseReference reference = new VerseReference(scripture.getBookCode(), book.getBookId(), chapter.getNumber(), verse[0]);
					callbacks.onResultsUpdated(new Note(reference, html));
					if (count == params.getLimit()) {
						return;
					}
				}
			}
		}
	}

	/**
	 * Splits the chapter's tokens into verses: {number, plain text}. A "v" token starts a verse,
	 * its value being the number, then optionally text; the values of the tokens that follow
	 * belong to it, except those of non-verse markers. Inline markup and notes are removed.
	 */
	private List<String[]> readVerses(Chapter chapter) {
		List<String[]> verses = new ArrayList<>();
		String[] verse = null;
		for (Token token : chapter.getTokens()) {
			String value = token.getValue() != null ? token.getValue() : "";
			if (token.getMarker().equals("v")) {
				String[] parts = value.trim().split("\\s+", 2);
				verse = new String[] { parts[0], parts.length > 1 ? parts[1] : "" };
				verses.add(verse);
			} else if (verse != null && !NON_VERSE_MARKER.matcher(token.getMarker()).matches()) {
				verse[1] += " " + value;
			}
		}
		for (String[] v : verses) {
			String text = markup.removeFootnotes(markup.removeEndnotes(v[1]));
			text = markup.unwrapMarkers(markup.removeFigures(markup.removeWordMarkers(text)));
			v[1] = text.replace('~', ' ').replaceAll("\\s+", " ").trim();
		}
		return verses;
	}

	/**
	 * Composed text when accents must match; otherwise decomposed, without its combining marks.
	 */
	private static String normalize(String text, boolean accents) {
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
		int[] position = new int[text.length() + 1];
		for (int i = 0; i < text.length(); i++) {
			if (accents || Character.getType(text.charAt(i)) != Character.NON_SPACING_MARK) {
				position[plain.length()] = i;
				plain.append(text.charAt(i));
			}
		}
		position[plain.length()] = text.length();
		Matcher matcher = pattern.matcher(plain);
		if (!matcher.find()) {
			return null;
		}
		int start = position[matcher.start(group)];
		int end = position[matcher.end(group)];
		String html = escape(text.substring(0, start)) + "<b>" + escape(text.substring(start, end)) + "</b>"
				+ escape(text.substring(end));
		return Normalizer.normalize(html, Normalizer.Form.NFC);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
