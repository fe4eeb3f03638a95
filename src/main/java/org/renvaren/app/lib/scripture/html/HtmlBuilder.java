/*
 * Extends the common HTML builder with scripture output: style selectors scoped to a scripture and
 * a book, a page head built from settings styles, and passes that strip backslash markers from
 * text. Each regex pattern is compiled on first use and kept in a field, and the matcher used for
 * unwrapping is kept too, so one builder reuses them. cleanMarkup runs the stripping passes in a
 * fixed order: footnotes, cross references, word markers, figures, rq blocks, and finally a
 * generic unwrap of the remaining paired markers, which keeps their content.
 */
package org.renvaren.app.lib.scripture.html;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.data.css.CssDocument;
import org.renvaren.app.lib.common.data.css.CssLineMode;
import org.renvaren.app.lib.common.data.css.CssRule;
import org.renvaren.app.lib.common.data.fonts.FontRegistry;
import org.renvaren.app.lib.common.html.OutputType;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.settings.Preferences;
import org.renvaren.app.lib.settings.TextStyle;

public class HtmlBuilder extends org.renvaren.app.lib.common.html.HtmlBuilder {

	private Pattern crossReferencePattern = null;
	private Pattern footnotePattern = null;
	private Pattern wordPattern = null;
	private Pattern extendedTextPattern = null;
	private Pattern figurePattern = null;
	private Pattern rqPattern = null;
	private Matcher matcher;
	
	public HtmlBuilder() {
	}

	public HtmlBuilder(OutputType mode) {
		super(mode);
	}

	/**
	 * Matches a paired marker such as "\bd text\bd*", or the nested form "\+bd text\+bd*". It
	 * captures the optional plus, the marker name and the content, and the backreferences make the
	 * closing tag repeat the same plus and name. A new Pattern is compiled on each call.
	 */
	public static Matcher newMarkerMatcher() {
		String pattern = "\\\\(\\+?)([a-z][a-zA-Z0-9_]*)[ \\xA0]([\\s\\S]*?)?(?:\\\\\\1\\2\\*)";
		Pattern p = Pattern.compile(pattern);
		return p.matcher("");
	}

	/**
	 * Replaces each match with its content, running the whole pass twice so that one level of
	 * nesting is also unwrapped. "\bd a \+it b\+it*\bd*" becomes "a \+it b\+it*" after the first
	 * pass and "a b" after the second; a third level would remain. The given matcher is reset, so
	 * its previous state is lost.
	 */
	public static String replaceMarkerContent(String input, Matcher m) {
		String oldText = input;
		final int NUM_TIMES_FOR_NESTED = 2;
		String newText = null;
		for (int i = 0; i < NUM_TIMES_FOR_NESTED; i++) {
			m.reset(oldText);
			StringBuffer sb = new StringBuffer(input.length());
			while (m.find()) {
				m.appendReplacement(sb, Matcher.quoteReplacement(m.group(3)));
			}
			m.appendTail(sb);
			newText = sb.toString();
			oldText = newText;
		}

		return newText;
	}

	/**
	 * Group 2 is f or ef, group 3 the caller token and group 4 the body; the closing marker must
	 * repeat group 2.
	 */
	protected Pattern getFootnotePattern() {
		if (footnotePattern == null) {
			String pattern = "(\\\\(f|ef)[ \\xA0])(\\S+[ \\xA0])([\\s\\S\\xA0]*?)(\\\\\\2\\*)";
			footnotePattern = compilePattern(pattern);
		}
		return footnotePattern;
	}

	protected Pattern getCrossReferencePattern() {
		if (crossReferencePattern == null) {
			String pattern = "(\\\\(x|ex)[ \\xA0])(\\S+[ \\xA0])([\\s\\S\\xA0]*?)(\\\\\\2\\*)";
			crossReferencePattern = compilePattern(pattern);
		}
		return crossReferencePattern;
	}

	protected Pattern getExtendedTextPattern() {
		if (extendedTextPattern == null) {
			String pattern = "\\\\xt[ \\xA0]([\\s\\S\\xA0]*?)\\\\xt\\*";
			extendedTextPattern = compilePattern(pattern);
		}
		return extendedTextPattern;
	}
	
	protected Matcher getMatcher() {
		if (matcher == null) {
			matcher = newMarkerMatcher();
		}
		return matcher;
	}
	
	/**
	 * Group 3 holds the word and groups 4 and 5 hold the optional part after "|"; the closing
	 * marker repeats the plus from group 2.
	 */
	protected Pattern getWordPattern() {
		if (wordPattern == null) {
			String pattern = "(\\\\(\\+?)w )([\\s\\S]*?)(\\|([\\s\\S]*?))?(\\\\\\2w\\*)";
			wordPattern = compilePattern(pattern);
		}
		return wordPattern;
	}
	
	protected Pattern getFigurePattern() {
		if (figurePattern == null) {
			String pattern = "\\\\fig (.*?)\\\\fig\\*";
			figurePattern = compilePattern(pattern);
		}
		return figurePattern;
	}
	
	/**
	 * Writes one line whose selector is scoped to the scripture and, if given, the book. Class "v"
	 * with scripture id "K" and book "G" gives "v-bcK-bkG { ... }". A matching rule is formatted
	 * with the font registry and theme; otherwise only the font family and a left or right
	 * alignment are written.
	 */
	protected void writeStyleRule(String className, FontRegistry fontRegistry, String theme, Scripture scripture,
			Book book, TextStyle textStyle) {
		String text = "";
		CssDocument cssDoc = textStyle.getStyles();
		CssRule rule = cssDoc.findRule(className);
		// Selector specific to the scripture code and, if given, the book
		String selector = className + "-bc" + scripture.getId();
		if (book != null) {
			selector += "-bk" + book.getBookId();
		}
		if (rule != null) {
			text = rule.formatProperties(fontRegistry, theme, CssLineMode.SINGLE_LINE);
		} else {
			text += "font-family: " + textStyle.getFontFamily() + ";";
			if (textStyle.isRightToLeft()) {
				text += " text-align: right;";
			} else {
				text += " text-align: left;";
			}
		}
		
		writeLine(selector + " { " + text + " }");
	}

	/**
	 * Writes the head of an app page: the font faces and the visible style rules of the settings,
	 * the page background, then the given rules of the page.
	 */
	protected void writePageHead(Preferences settings, String pageStyle) {
		openHead();
		writeCharset();
		writeViewport();
		openStyle();
		appendFontFaces(settings.getFonts(), getTitle(), settings.getFontSettings(), getContentBuilder());
		Iterator<CssRule> iter = settings.getStyles().iterator();
		while (iter.hasNext()) {
			CssRule rule = iter.next();
			// Hidden and built-in rules are both skipped.
			if (!rule.isHidden() && !rule.isBuiltIn()) {
				writeLine(rule.formatRule(settings.getColors(), settings.getColorScheme(), CssLineMode.SINGLE_LINE, getCleanBuilder()));
			}
		}
		writeLine("body { background-color: " + settings.getBackgroundColor() + "; }");
		// The page's own rules come after the settings rules, so at equal specificity the CSS
		// cascade lets them win.
		writeLine(pageStyle);
		closeStyle();
		closeHead();
	}
	/**
	 * Builds a space-separated list of classes from general to specific: "p", "B" and "G" give "p
	 * p-bcB p-bcB-bkG". The book class is added even when bibleCode is empty, which gives
	 * "p-bc-bkG".
	 */
	protected String buildSelector(String baseClassName, String bibleCode, String bookCode) {
		String selector = baseClassName;
		if (StringUtil.isNotEmpty(bibleCode)) {
			selector += " " + baseClassName + "-bc" + bibleCode;
		}
		if (StringUtil.isNotEmpty(bookCode)) {
			selector += " " + baseClassName + "-bc" + bibleCode + "-bk" + bookCode;
		}
		return selector;
	}

	protected String cleanMarkup(String text) {
		// Footnotes and cross references are removed first with their whole bodies, so markers
		// inside them never reach the later passes.
		return unwrapMarkers(removeRqBlocks(removeFigures(removeWordMarkers(removeCrossReferences(removeFootnotes(text))))));
	}
	
	public String removeFootnotes(String data) {
		String footnoteMarker = "\\f";
		// The contains check skips the regex when no marker is present. "\f" also occurs in
		// "\fig", which only costs an extra regex run.
		if (data.contains(footnoteMarker) || data.contains("\\ef")) {
			Pattern p = getFootnotePattern();
			Matcher m = p.matcher(data);
			StringBuffer sb = new StringBuffer(data.length());
			while (m.find()) {
				m.appendReplacement(sb, Matcher.quoteReplacement(""));
			}
			m.appendTail(sb);
			data = sb.toString();
		}
		return data;
	}

	public String removeCrossReferences(String data) {
		String crossReferenceMarker = "\\x";
		if (data.contains(crossReferenceMarker) || data.contains("\\ex")) {
			Pattern p = getCrossReferencePattern();
			Matcher m = p.matcher(data);
			StringBuffer sb = new StringBuffer(data.length());
			while (m.find()) {
				m.appendReplacement(sb, Matcher.quoteReplacement(""));
			}
			m.appendTail(sb);
			data = sb.toString();
		}
		return data;
	}

	/**
	 * Not used by cleanMarkup; removes \xt spans together with their content.
	 */
	public String removeExtendedText(String data) {
		String extendedTextMarker = "\\xt";
		if (data.contains(extendedTextMarker)) {
			Pattern p = getExtendedTextPattern();
			Matcher m = p.matcher(data);
			StringBuffer sb = new StringBuffer(data.length());
			while (m.find()) {
				m.appendReplacement(sb, Matcher.quoteReplacement(""));
			}
			m.appendTail(sb);
			data = sb.toString();
		}
		return data;
	}

	/**
	 * Keeps only the word from group 3 and drops the markers and any "|" part, so "\w grace|x\w*"
	 * becomes "grace".
	 */
	public String removeWordMarkers(String data) {
		String wordMarker = "\\w";
		String nestedWordMarker = "\\+w";
		if (data.contains(wordMarker) || data.contains(nestedWordMarker)) {
			Pattern p = getWordPattern();
			Matcher m = p.matcher(data);
			StringBuffer sb = new StringBuffer(data.length());
			while (m.find()) {
				String group = m.group(3);
				if (group == null) {
					group = "";
				}
				m.appendReplacement(sb, Matcher.quoteReplacement(group));
			}
			m.appendTail(sb);
			data = sb.toString();
		}
		return data;
	}

	/**
	 * Removes each figure span with its content, matching lazily to the nearest closing marker.
	 */
	public String removeFigures(String data) {
		String figureMarker = "\\fig";
		if (data.contains(figureMarker)) {
			data = data.replaceAll("\\\\fig[\\s\\S]*?\\\\fig\\*", "");
		}
		return data;
	}

	/**
	 * Removes each \rq span with its content, matching lazily to the nearest closing \rq*.
	 */
	protected String removeRqBlocks(String text) {
		String rqMarker = "\\rq";
		if (text.contains(rqMarker)) {
			text = text.replaceAll("\\\\rq[\\s\\S]*?\\\\rq\\*", "");
		}
		return text;
	}

	/**
	 * Works on the builder's single kept matcher, which the two passes reset.
	 */
	public String unwrapMarkers(String data) {
		return replaceMarkerContent(data, getMatcher());
	}
}
