package org.renvaren.app.lib.html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.html.OutputType;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Chapter;
import org.renvaren.app.lib.passage.NoteCollector;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.passage.Token;
import org.renvaren.app.lib.passage.TokenList;
import org.renvaren.app.lib.passage.VerseReference;
import org.renvaren.app.lib.scripture.html.HtmlBuilder;
import org.renvaren.app.lib.settings.CallerStyle;
import org.renvaren.app.lib.settings.Preferences;

/**
 * Writes the text of the loaded books as HTML pages for display.
 */
public class HtmlRenderer extends HtmlBuilder {
	/** A footnote or cross reference: 1 its marker, 2 its caller, 3 its text. */
	private static final Pattern NOTE = Pattern.compile("\\\\(f|x|ef|ex)[ \\xA0](\\S+)[ \\xA0]([\\s\\S]*?)\\\\\\1\\*");
	/** A marker inside a note, such as "\fr " or "\xt*": 1 its name, 2 the star of a closer. */
	private static final Pattern NOTE_MARKER = Pattern.compile("\\\\([a-z]+)(\\*?)[ \\xA0]?");
	/** The file of a figure written as "caption|src=\"a.png\" ...": 1 the file name. */
	private static final Pattern FIGURE_SOURCE = Pattern.compile("src=\"([^\"]*)\"");
	/** Markers whose text is not verse text: headings, chapter labels, remarks and notes. */
	private static final Pattern NON_VERSE_MARKER = Pattern.compile("(c[lpad]?|s\\d*|ms\\d*|mr|sr|rq?|d|sp|qa|rem|ef|ex|[fx][a-z]*)\\*?");
	/**
	 * Gives the primary book, the settings, illustration paths and reference formatting.
	 */
	private final AppContext library;

	public HtmlRenderer(AppContext library) {
		super(OutputType.APP);
		this.library = library;
	}

	/**
	 * A page that shows the text chosen for sharing, in the direction of the primary book
	 * collection; a tap on the text follows the link "SHARE".
	 */
	public String formatText(String text) {
		// The primary book may be null, and then the page is left to right.
		Scripture scripture = library.getPrimaryBook();
		startDocument();
		openHead();
		writeCharset();
		writeViewport();
		closeHead();
		writeLine("<body dir=\"" + (scripture != null && scripture.isRightToLeft() ? "rtl" : "ltr") + "\">");
		// The text is escaped before newlines become "<br/>", so the inserted tags are not escaped
		// too.
		writeLine("<a href=\"SHARE\">" + createDiv("share-text", escape(text).replace("\n", "<br/>")) + "</a>");
		closeBody();
		endDocument();
		return getContent();
	}

	/**
	 * The HTML of a page of a book: a div for each paragraph, heading and title (its marker the
	 * class), each verse number in a span with the id "v" and the number, and each footnote and
	 * cross reference a link "F-n" to its text, the n-th of the notes, and each figure its image,
	 * a link "X-n" to the n-th picture of the notes. The major titles of the book open its first page.
	 * Verse numbers and the colour of the words of Jesus show as the settings say. A verse above 0
	 * is scrolled to once the page has loaded.
	 */
	public String renderPage(Scripture scripture, Book book, Chapter page, int verse, NoteCollector notes) {
		Preferences settings = library.getTextSource();
		startDocument();
		// Verse numbers and red letters are turned off by style rules, so the body HTML is the
		// same whatever the settings.
		writePageHead(settings, "body { font-size: " + settings.getZoomLevel() + "px; }"
				+ (settings.getBoolean("show-verse-numbers") ? "" : " span.v { display: none; }")
				+ (settings.getBoolean("show-red-letters") ? "" : " span.wj { color: inherit; }"));
		// verse is an int, so the script holds only digits. It does nothing when no element has
		// the id "v" and the number.
		writeLine("<body dir=\"" + (scripture.isRightToLeft() ? "rtl" : "ltr") + "\"" + (verse > 0 ? " onload=\"var v = document.getElementById('v"
				+ verse + "'); if (v) v.scrollIntoView();\"" : "") + ">");
		TokenList tokens = new TokenList();
		// This compares identity, so the major titles go only on the very object the book returns
		// as its first display page.
		if (page == book.getDisplayFirstPage())
			tokens.addAll(book.getMajorTitles());
		tokens.addAll(page.getTokens());
		StringBuilder html = new StringBuilder();
		// Each marker token closes the open div before opening its own, so divs never nest. The
		// last one is closed after the loop.
		boolean open = false;
		for (Token token : tokens) {
			String value = token.getValue();
			if (token.isVerse()) {
				// A verse value is the number and then text, e.g. "3 In the beginning". The id
				// keeps the raw number, and the shown number uses the collection's digits.
				String[] parts = value.split(" ", 2);
				html.append(" <span class=\"v\" id=\"v").append(parts[0]).append("\">")
						.append(scripture.getDigits().convert(parts[0])).append("</span> ");
				value = parts.length > 1 ? parts[1] : "";
			} else if (token.getMarker().length() > 0) {
				html.append(open ? "</div>" : "").append("<div class=\"").append(token.getMarker()).append("\">");
				open = true;
				if (token.getMarker().equals("c"))
					value = scripture.getDigits().convert(value);
			}
			// Note and picture indexes keep growing over all tokens, so "F-n" and "X-n" are unique
			// within the page for one NoteCollector.
			html.append(renderFigures(value, scripture, book, notes));
		}
		writeLine(html.append(open ? "</div>" : "").toString());
		closeBody();
		endDocument();
		return getContent();
	}

	/**
	 * The plain text of a verse of the page: the text of its "v" token and of the tokens that go
	 * on with it (not headings, chapter labels, remarks or notes), without notes and markers.
	 */
	public String getVerseText(Chapter page, String number) {
		StringBuilder text = new StringBuilder();
		boolean inVerse = false;
		for (Token token : page.getTokens()) {
			String[] parts = token.getValue().split(" ", 2);
			// A verse token starts or stops collecting. For "3": "v 3" starts, "p" goes on, and
			// "s1" or "v 4" stops; a later "p" does not restart it.
			inVerse = token.isVerse() ? parts[0].equals(number) : inVerse && !NON_VERSE_MARKER.matcher(token.getMarker()).matches();
			if (inVerse)
				text.append(' ').append(token.isVerse() ? (parts.length > 1 ? parts[1] : "") : token.getValue());
		}
		// Runs of whitespace, including the joining spaces, become one space, and the ends are
		// trimmed.
		return replaceTildes(cleanMarkup(text.toString())).replaceAll("\\s+", " ").trim();
	}

	/**
	 * A page that shows one of the notes that renderPage collected.
	 */
	public String renderNote(String noteHtml) {
		Preferences settings = library.getTextSource();
		startDocument();
		writePageHead(settings, "body { font-size: " + settings.getZoomLevel() + "px; background-color: "
				+ settings.getStyleText("body.footnote", "background-color") + "; }");
		openBody();
		writeLine(createDiv("footnote", noteHtml));
		closeBody();
		endDocument();
		return getContent();
	}

	/**
	 * Text with each figure ("\fig caption|src="a.png" ...\fig*", or the older
	 * "\fig desc|file|size|loc|copy|caption|ref\fig*") as its image, from the book's
	 * illustrations, in a link to it above its caption.
	 */
	private String renderFigures(String text, Scripture scripture, Book book, NoteCollector notes) {
		StringBuilder html = new StringBuilder();
		// Group 1 is the figure's inside, split on "|" into its fields.
		Matcher m = getFigurePattern().matcher(text);
		int end = 0;
		while (m.find()) {
			String[] parts = m.group(1).split("\\|");
			Matcher source = FIGURE_SOURCE.matcher(m.group(1));
			// The "src=" form is tried first, then the second field of the older form. Otherwise
			// the empty name is passed on.
			String file = source.find() ? source.group(1) : parts.length > 1 ? parts[1].trim() : "";
			String path = library.getIllustrationPath(file, scripture, book);
			// The link number is the count before the add below, so "X-n" is the index of its
			// path. The add must stay after the link is written.
			html.append(renderText(text.substring(end, m.start()), scripture, notes))
					.append("<div class=\"fig\"><a href=\"X-").append(notes.getPictures().size()).append("\"><img src=\"")
					.append(escape(path)).append("\"/></a>")
					.append(createDiv("fig-caption", renderInline(parts.length > 5 ? parts[5] : parts[0]))).append("</div>");
			notes.getPictures().add(path);
			end = m.end();
		}
		return html.append(renderText(text.substring(end), scripture, notes)).toString();
	}

	/**
	 * Text with its notes as links to them; the caller "+" (or "-") gives a letter in the abc
	 * style of the settings and "*" otherwise.
	 */
	private String renderText(String text, Scripture scripture, NoteCollector notes) {
		StringBuilder html = new StringBuilder();
		Matcher m = NOTE.matcher(text);
		int end = 0;
		while (m.find()) {
			// Footnotes and cross references share this count. The index is taken before the add
			// below, so "F-n" is the note's position.
			int index = notes.getNotes().size();
			// "f" and "ef" use the footnote style, "x" and "ex" the cross reference style.
			CallerStyle style = m.group(1).endsWith("f") ? library.getTextSource().getFootnoteCallerType()
					: library.getTextSource().getCrossrefCallerType();
			// Only "+" or "-" gives a generated caller. ABC runs 0→a, 25→z, 26→a again. Any other
			// caller is shown escaped as written.
			String caller = !m.group(2).matches("[+-]") ? escape(m.group(2))
					: style == CallerStyle.ABC ? String.valueOf((char) ('a' + index % 26)) : "*";
			notes.getNotes().add(renderNoteText(m.group(3), scripture, notes));
			html.append(renderInline(text.substring(end, m.start()))).append("<a class=\"")
					.append(m.group(1).endsWith("f") ? "footnote" : "crossref").append("-caller\" href=\"F-")
					.append(index).append("\">").append(caller).append("</a>");
			end = m.end();
		}
		return html.append(renderInline(text.substring(end))).toString();
	}

	/**
	 * The text of a note, a span for each of its parts ("\fr 1:1 \ft Text"); the references of
	 * an "\xt" part become links "L-n" to the n-th reference of the notes.
	 */
	private String renderNoteText(String text, Scripture scripture, NoteCollector notes) {
		StringBuilder html = new StringBuilder();
		Matcher m = NOTE_MARKER.matcher(text);
		String marker = "";
		int start = 0;
		boolean found;
		// After the last marker the loop runs once more for the tail. Each part is the text before
		// a marker, under the marker before it.
		do {
			found = m.find();
			String part = text.substring(start, found ? m.start() : text.length());
			if (marker.equals("xt")) {
				String separator = "";
				// E.g. "Mat 1:1; Mrk 2:3" gives two links joined by "; ". Blank pieces are skipped
				// and take no index.
				for (String target : part.split(";")) {
					if (target.trim().isEmpty())
						continue;
					VerseReference reference = new VerseReference(target);
					html.append(separator).append("<a href=\"L-").append(notes.getReferences().size()).append("\">")
							.append(reference.hasBookId() ? library.formatReference(scripture, reference) : escape(target.trim()))
							.append("</a>");
					notes.getReferences().add(reference);
					separator = "; ";
				}
			} else if (part.length() > 0) {
				appendSpan(html, marker, renderInline(part));
			}
			if (found) {
				// A closer such as "\xt*" leaves the text after it with no marker.
				marker = m.group(2).isEmpty() ? m.group(1) : "";
				start = m.end();
			}
		} while (found);
		return html.toString();
	}

	/**
	 * Text with its character markers ("\wj ...\wj*") as spans; word attributes, figures and
	 * quotation references left out.
	 */
	private String renderInline(String text) {
		// The replacements below look for backslash markers in the escaped text, so escape must
		// leave backslashes as they are.
		text = escape(replaceTildes(removeRqBlocks(removeFigures(removeWordMarkers(text)))));
		// Closers go first, or the opener rule would take "\wj" of "\wj*" and leave the "*". E.g.
		// "\wj Hi\wj*" → <span class="wj">Hi</span>. "\+wj" is handled the same way.
		return text.replaceAll("\\\\\\+?[a-z][a-z0-9]*\\*", "</span>")
				.replaceAll("\\\\\\+?([a-z][a-z0-9]*)[ \\xA0]?", "<span class=\"$1\">");
	}

	/**
	 * The number in the digits of the collection's numeral system.
	 */
	public static String formatNumber(Scripture scripture, int number) {
		// E.g. 12 becomes "12" and then the collection's digits.
		return scripture.getDigits().convert(Integer.toString(number));
	}

	/**
	 * A "~" of the text is a space that does not break a line.
	 */
	public static String replaceTildes(String text) {
		// E.g. "a~b" gives "a", U+00A0 and "b".
		return text.replace('~', '\u00A0');
	}
}
