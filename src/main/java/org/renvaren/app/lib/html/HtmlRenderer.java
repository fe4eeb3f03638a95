package org.renvaren.app.lib.html;

import org.renvaren.app.lib.common.html.OutputType;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.scripture.html.HtmlBuilder;

/**
 * Writes the text of the loaded books as HTML pages for display.
 */
public class HtmlRenderer extends HtmlBuilder {
	private final AppContext library;

	public HtmlRenderer(AppContext library) {
		super(OutputType.APP);
		this.library = library;
	}

	/**
	 * A page that shows the text, e.g. the text chosen for sharing, in the direction of the
	 * primary book collection.
	 */
	public String formatText(String text) {
		Scripture scripture = library.getPrimaryBook();
		startDocument();
		openHead();
		writeCharset();
		writeViewport();
		closeHead();
		writeLine("<body dir=\"" + (scripture != null && scripture.isRightToLeft() ? "rtl" : "ltr") + "\">");
		writeLine(createDiv("share-text", escape(text).replace("\n", "<br/>")));
		closeBody();
		endDocument();
		return getContent();
	}

	/**
	 * The number in the digits of the collection's numeral system.
	 */
	public static String convertVerseMarkers(Scripture scripture, int number) {
		return scripture.getDigits().convert(Integer.toString(number));
	}

	/**
	 * A "~" of the text is a space that does not break a line.
	 */
	public static String replaceTildes(String text) {
		return text.replace('~', '\u00A0');
	}
}
