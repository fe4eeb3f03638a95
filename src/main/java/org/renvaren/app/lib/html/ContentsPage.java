package org.renvaren.app.lib.html;

import java.util.Iterator;
import java.util.List;

import org.renvaren.app.lib.common.data.css.CssLineMode;
import org.renvaren.app.lib.common.data.css.CssRule;
import org.renvaren.app.lib.common.data.fonts.FontRegistry;
import org.renvaren.app.lib.common.html.HtmlBuilder;
import org.renvaren.app.lib.common.html.OutputType;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.scripture.contents.ContentsItem;
import org.renvaren.app.lib.scripture.contents.ContentsScreen;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.passage.VerseReference;
import org.renvaren.app.lib.scripture.render.RenderState;
import org.renvaren.app.lib.settings.BlankChecker;
import org.renvaren.app.lib.settings.Preferences;

/**
 * Builds the contents page. Each item becomes an anchor whose href is "I-" plus the item's
 * zero-based position in contents.getItems(), so "I-0" is the first item.
 */
public class ContentsPage extends HtmlBuilder {
	private List<String> _availableLinks = null;
	private AppContext _project;

	/**
	 * Instantiates a new ContentsPage.
	 * @param project  The Project.
	 * @param mode  The output type
	 */
	public ContentsPage(AppContext project, OutputType mode) {
		super(mode);
		_project = project;
	}

	/**
	 * Replaces every "~" with spaceEntity, so "A~B" becomes "A" + spaceEntity + "B". The "~" has
	 * no special meaning as a regular expression, so replaceAll matches it literally. Text without
	 * "~" is returned as given.
	 */
	private String substituteTilde(String s) {
		if (s.contains("~")) {
			s = s.replaceAll("~", spaceEntity);
		}

		return s;
	}

	/**
	 * Returns getImageFolder() + "/" + a file name. The chapter-prefixed name is used only when
	 * the scripture, the book and the available-links list are all non-null and the list holds
	 * chapterPrefix + imageFilename. Otherwise the bare name is used.
	 */
	private String buildLinkPath(String imageFilename, Scripture vScriptures, Book linkedBook) {
		String filename;

		filename = imageFilename;
		if (vScriptures != null && linkedBook != null && _availableLinks != null) {
			// Use the prefixed version of the file if it is available.
			String chapterPrefix = AppContext.buildChapterPrefix(vScriptures, linkedBook);
			if (_availableLinks.contains(chapterPrefix + filename)) {
				filename = chapterPrefix + filename;
			}
		}

		return getImageFolder() + "/" + filename;
	}

	private RenderState getRenderState() {
		return _project.getRenderState();
	}

	private void writeHead(ContentsScreen contents) {
		openHead();

		writeCharset();
		writeViewport();

		String title = "Contents - " + contents.getTitle().getText();
		writeLine("<title>" + title + "</title>");

		writeStyle();

		closeHead();

		writeLine("");
	}

	private void writeStyle() {
		writeLine("<style type=\"text/css\">");
		writeContentStyle();
		writeLine("</style>");
	}

	private void writeContentStyle() {
		Preferences settings;

		settings = _project.getTextSource();

		appendFontFaces(settings.getFonts(), getTitle(), settings.getFontSettings(), getContentBuilder());

		// A base size of zero or less leaves the "body.contents" rule as it is. The size is set
		// before the rules are formatted below.
		int baseFontPixels = settings.getTextSize();
		if (baseFontPixels > 0) {
			// Set the base font size.
			CssRule baseFont = settings.getStyles().findRule("body.contents");
			baseFont.setProperty("font-size", baseFontPixels + "px");
		}

		FontRegistry fontRegistry = settings.getColors();
		String colorScheme = settings.getColorScheme();
		// Multi-line CSS only for HTML output; every other output type gets single-line rules.
		CssLineMode cssLineMode = mode == OutputType.HTML ? CssLineMode.MULTI_LINE : CssLineMode.SINGLE_LINE;

		// Write the core style for each uiTarget.
		Iterator<CssRule> iter = settings.getStyles().iterator();
		while (iter.hasNext()) {
			CssRule cssRule = iter.next();
			// Rules with a blank or empty name are not written.
			if (BlankChecker.isBlank(cssRule.getSelector())) {
				continue;
			}
			if (!StringUtil.isNotEmpty(cssRule.getSelector())) {
				continue;
			}

			String style = cssRule.formatRule(fontRegistry, colorScheme, cssLineMode, getCleanBuilder());
			writeLine(style);
		}

		// Main content.
		writeLine("#content {");
		// HTML output gets a 500px maximum width. Any other output gets the tap highlight, first
		// in the rgba form and then as "transparent".
		String maxWidth = getMode() == OutputType.HTML ? "    max-width: 500px;" : null;
		String touchStyle = null;
		if (getMode() != OutputType.HTML) {
			writeLine("    -webkit-tap-highlight-color: rgba(0,0,0,0);");
			touchStyle = "    -webkit-tap-highlight-color: transparent;";
		}
		if (maxWidth != null) {
			writeLine(maxWidth);
		}
		if (touchStyle != null) {
			writeLine(touchStyle);
		}
		writeLine("}");
	}

	/**
	 * Writes the whole document, head and body, into this builder and returns getContent().
	 */
	public String renderContents(ContentsScreen contents) {

		startDocument();

		writeHead(contents);

		// Begin the Body
		openBodyWithClass("contents");

		// Do all of the content
		writeLine("<div id=\"content\">");

		RenderState renderState = getRenderState();
		boolean displayTitles = renderState.getFeatures().getBoolean("show-titles");
		boolean displaySubtitles = renderState.getFeatures().getBoolean("show-subtitles");
		boolean displayReferences = renderState.getFeatures().getBoolean("show-references");

		String colorScheme = _project.getTextSource().getColorScheme();

		// Tapping an entry sets its background to ContentsItemTouchColor for the current color
		// scheme.
		String onclick = "onclick=" + "\"javascript:"
				+ "this.style.background='" + _project.getTextSource().getColors().getColor("ContentsItemTouchColor", colorScheme) + "';\"";

		// Goes up by one for every item, with or without an image or reference, so the link number
		// always equals the item's position.
		int cntLinkNum = 0;
		for (ContentsItem item : contents.getItems()) {
			String linkNum = "I-" + Integer.toString(cntLinkNum);

			String styleClass;
			if (item.hasReference()) {
				styleClass = "contents-link contents-link-ref";
			} else {
				styleClass = "contents-link contents-link-screen";
			}

			// The link that encloses the image and text of the contents entry so that
			// the user can click on anywhere there and go to the item.
			writeLine("<a href=\"" + linkNum + "\" class=\"" + styleClass + "\" " + onclick + ">");

			// The block holding the image and text of the entry.
			String classProperty;
			String idValueProperty = "id=\"" + item.getId() + "\"";

			classProperty = "contents-item-block";
			writeLine("<div class=\"" + classProperty + "\" " + idValueProperty + ">");

			// The image block, if the entry has an image.
			if (item.hasImage()) {
				// Write the image code.
				String filename;
				// linkedBook stays null when the item has no reference, so buildLinkPath falls
				// back to the unprefixed file name.
				Scripture vScriptures = _project.getFirstBook();
				Book linkedBook = null;
				if (item.hasReference()) {
					linkedBook = vScriptures.findBook(item.getReference().getBookId());
				}
				filename = buildLinkPath(item.getImageFilename(), vScriptures, linkedBook);

				classProperty = "contents-image-block";
				writeLine(openDiv(classProperty));
				classProperty = "contents-image";
				writeLine("<img class=\"" + classProperty + "\" src=\"" + filename + "\"/>");
				writeLine(closingDivTag());
			}

			// Write the text part of our entry.
			classProperty = "contents-text-block";
			writeLine("<div class=\"" + classProperty + "\">");

			// Our title division.
			if (item.hasTitle() && displayTitles) {
				classProperty = "contents-title";
				String title = substituteTilde(item.getTitle().getText());
				writeLine("<div class=\"" + classProperty + "\">" + title + "</div>");
			}

			// Our subtitle division.
			if (item.hasSubtitle() && displaySubtitles) {
				classProperty = "contents-subtitle";
				String title = substituteTilde(item.getSubtitle().getText());
				writeLine("<div class=\"" + classProperty + "\">" + title + "</div>");
			}

			// Our reference division.
			if (item.hasReference() && displayReferences) {
				VerseReference ref = item.getReference();
				// The reference is written only when it is non-null and formats to a non-empty
				// string.
				if (ref != null) {
					classProperty = "contents-ref";

					Scripture vScripture = _project.getFirstBook();
					String sReference = _project.formatReference(vScripture, ref);

					if (StringUtil.isNotEmpty(sReference)) {
						// Only write the reference if there is one.
						writeLine("<div class=\"" + classProperty + "\">" + sReference + "</div>");
					}
				}
			}

			// Close our text block division.
			writeLine(closingDivTag());

			// Close the item block.
			writeLine("</div>");

			// Close A HREF since we are done showing the contents.
			writeLine("</a>");

			cntLinkNum += 1;
		}

		// Closes the "content" div opened before the loop.
		writeLine(closingDivTag());

		// Finish the Body
		closeBody();

		endDocument();

		return getContent();
	}

	/**
	 * Sets the list of available links.
	 * @param fileNames the new list.
	 */
	public void setAvailableLinks(List<String> fileNames) {
		_availableLinks = fileNames;
	}
}
