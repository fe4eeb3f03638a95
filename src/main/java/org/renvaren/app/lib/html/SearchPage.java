/*
 * Renders two HTML pages for the in-app search screen: an entry form with a search button and
 * optional checkboxes, and a results page listing the matches. Both pages build their CSS from the
 * project's Preferences style rules. The form works through page navigation: the button's script
 * loads "S-" plus the typed phrase, each checkbox is a link to "C-chk-...", and each result is a
 * link to "R-" plus its index. renderResult builds one result as a standalone HTML string.
 * renderResults writes that string for every stored result and also defines a script that appends
 * further result markup to the body.
 */
package org.renvaren.app.lib.html;

import java.util.Iterator;

import org.renvaren.app.lib.common.data.Config;
import org.renvaren.app.lib.common.data.css.CssLineMode;
import org.renvaren.app.lib.common.data.css.CssRule;
import org.renvaren.app.lib.common.data.fonts.FontRegistry;
import org.renvaren.app.lib.common.html.OutputType;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Note;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.scripture.html.HtmlBuilder;
import org.renvaren.app.lib.settings.Preferences;
import org.renvaren.app.lib.settings.TextStyle;

public class SearchPage extends HtmlBuilder {

	private AppContext _project;

	public SearchPage(AppContext project) {
		super(OutputType.APP);
		_project = project;
	}

	/**
	 * Replaces the unit "sp" after a number, so "font-size: 18sp;" becomes "font-size: 18px;".
	 */
	private String spToPx(String css) {
		return css.replaceAll("(\\d)sp\\b", "$1px");
	}

	/**
	 * Picks the icon for a checked or unchecked box: white on a dark theme, black otherwise.
	 */
	private String checkboxIcon(boolean toggle) {
		boolean darkTheme = getSettings().isDarkTheme();
		if (darkTheme) {
			if (toggle) {
				return "ic_checkbox_24_white.png";
			} else {
				return "ic_checkbox_outline_24_white.png";
			}
		} else {
			if (toggle) {
				return "ic_checkbox_24_black.png";
			} else {
				return "ic_checkbox_outline_24_black.png";
			}
		}
	}

	/**
	 * Emits the form's scripts. The icon names inside changeCheckbox are resolved at render time
	 * from the current theme, so a theme change only takes effect when the page is rendered again.
	 */
	private void writeScripts() {
		writeLine("<script>");
		writeLine("function onSearchClick() {");
		writeLine("    var phrase = document.getElementById(\"search-phrase\").value;");
		writeLine("    window.location.href = 'S-' + phrase;");
		writeLine("}");
		writeLine("");
		writeLine("function changeCheckbox(id, value) {");
		writeLine("    var el = document.getElementById(id)");
		writeLine("    if (value) {");
		writeLine("        el.src = '" + checkboxIcon(true) + "';");
		writeLine("    }");
		writeLine("    else {");
		writeLine("        el.src = '" + checkboxIcon(false) + "';");
		writeLine("    }");
		writeLine("}");
		writeLine("");
		writeLine("</script>");
	}

	/**
	 * Body and input share the preference background colour, and the input's text alignment
	 * follows the persisted layout direction.
	 */
	private void writeSearchStyle(Scripture vScriptures) {
		Preferences settings = getSettings();

		appendFontFaces(settings.getFonts(), getTitle(), settings.getFontSettings(), getContentBuilder());

		FontRegistry fontRegistry = settings.getColors();
		String colorScheme = settings.getColorScheme();
		CssLineMode cssLineMode = CssLineMode.SINGLE_LINE;

		String textAlign = "text-align: " + (isRightToLeft() ? "right" : "left") + "; ";

		// Setup the overall page.
		writeLine("body { background-color: " + getSettings().getBackgroundColor() + "; }");

		// Input style.
		CssRule inputStyle = settings.getFontFor("ui.search.entry-text", vScriptures, null);
		// The input rule's own properties come last, so they override the fixed defaults that
		// precede them in the same declaration block.
		writeLine("input.search-input { width: 100%; outline: none; padding: 8px 8px; margin: 8px 0; border: none; border-bottom: 2px solid gray; background-color: "
				+ getSettings().getBackgroundColor() + "; " + textAlign + spToPx(inputStyle.formatProperties(fontRegistry, colorScheme, cssLineMode))
				+ "}");

		// Button style.
		CssRule buttonStyle = settings.getFontFor("ui.search.button", vScriptures, null);
		// The button floats right; the checkbox block below clears the float, so it starts on a
		// new line.
		writeLine("div.search-button { float: right; margin-top: 3px; margin-bottom: 9px; padding-top: 6px; padding-bottom: 6px; padding-left: 16px; padding-right: 16px; "
				+ spToPx(buttonStyle.formatProperties(fontRegistry, colorScheme, cssLineMode)) + "}");

		// Checkbox style.
		CssRule checkboxStyle = settings.getFontFor("ui.search.checkbox", vScriptures, null);
		writeLine("div.search-checkbox-block { margin-top: 8px; clear: both; }");
		writeLine("div.search-checkbox { margin-top: 0px; padding-left: 6px; padding-right: 6px; "
				+ spToPx(checkboxStyle.formatProperties(fontRegistry, colorScheme, cssLineMode)) + "}");
		// The icon column floats left at a fixed 28px, so the label text sits beside it.
		writeLine("div.search-checkbox-image { float: left; overflow: hidden; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px; }");

		writeLine("a { text-decoration: none; color: inherit; background-color: inherit; }");
		writeLine("* { -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }");
	}

	/**
	 * Only a persisted layout-direction of 1 means right-to-left.
	 */
	private boolean isRightToLeft() {
		Preferences settings = getSettings();
		int dir = settings.getPersistentSettings().getInt("layout-direction", 0);
		return (dir == 1);
	}

	// Get the current settings.
	private Preferences getSettings() {
		return _project.getTextSource();
	}

	// Write the style for the search results.
	private void writeResultStyle() {
		Preferences settings;

		settings = getSettings();

		appendFontFaces(settings.getFonts(), getTitle(), settings.getFontSettings(), getContentBuilder());

		FontRegistry fontRegistry = settings.getColors();
		String colorScheme = settings.getColorScheme();
		// mode is the value passed to the superclass, which is OutputType.APP from the
		// constructor, so SINGLE_LINE is used.
		CssLineMode cssLineMode = mode == OutputType.HTML ? CssLineMode.MULTI_LINE : CssLineMode.SINGLE_LINE;

		// Write the core style for each uiTarget.
		Iterator<CssRule> iter = settings.getStyles().iterator();
		while (iter.hasNext()) {
			CssRule cssRule = iter.next();
			// Hidden and built-in rules are skipped; every other rule is copied into the page.
			if (cssRule.isHidden()) {
				continue;
			}
			if (cssRule.isBuiltIn()) {
				continue;
			}
			String style = cssRule.formatRule(fontRegistry, colorScheme, cssLineMode, getCleanBuilder());
			writeLine(style);
		}

		// Write the extra styles.
		writeLine("a.search-result-link { text-decoration: none; color: inherit; }");
		writeLine("");

		// Default variations.
		for (Scripture vScriptures : _project.getBooks()) {
			TextStyle scriptureStyle = vScriptures.getTextStyle();
			writeStyleRule("div.search-result-reference", fontRegistry, colorScheme, vScriptures, null, scriptureStyle);
			writeStyleRule("div.search-result-context", fontRegistry, colorScheme, vScriptures, null, scriptureStyle);

			// Apply book variations.
			for (Book linkedBook : vScriptures.getBooks()) {
				TextStyle bookStyle = linkedBook.getTextStyle();
				if (bookStyle.isEmpty()) {
					continue;
				}
				writeStyleRule("div.search-result-reference", fontRegistry, colorScheme, vScriptures, linkedBook, bookStyle);
				writeStyleRule("div.search-result-context", fontRegistry, colorScheme, vScriptures, linkedBook, bookStyle);
			}
		}
	}

	/**
	 * Builds the search form page; which checkboxes appear is read from config on each render.
	 */
	public String renderSearch(Scripture vScriptures) {
		Config config = getSettings().getConfig();

		startDocument();

		openHead();

		writeCharset();
		writeViewport();

		writeLine("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/>");

		openStyle();
		writeSearchStyle(vScriptures);
		closeStyle();

		writeScripts();

		closeHead();

		openBody();

		// Render the input.
		String classProperty = "search-input";
		writeLine("<form accept-charset=\"UTF-8\">");
		writeLine("<input type=\"text\" name=\"id\" id=\"search-phrase\" class=\"" + classProperty + "\" autofocus>");
		writeLine("</form>");

		// Render the search button.
		classProperty = "search-button";
		// The button label is localised and escaped; clicking it runs onSearchClick.
		writeLine("<div class='" + classProperty + "' onClick='onSearchClick()'>" + escape(Localizer.INSTANCE.translate("Search")) + "</div>");

		// Check if "whole words" checkbox needs to be displayed.
		String settingsField = "search-whole-words";
		// Each option reads two config keys built from its prefix: "search-whole-words-show"
		// decides whether the checkbox appears, and "search-whole-words-default" decides whether
		// it starts checked.
		if (config.getBoolean(settingsField + "-show")) {
			// Get default checkbox settings.
			boolean showWholeWords = config.getBoolean(settingsField + "-default");

			// Render whole words checkbox.
			classProperty = "search-checkbox-block";
			writeLine(openDiv(classProperty));
			// The link target ends with "chk-whole-words", the same id given to the image below,
			// which is the id changeCheckbox uses to swap the icon.
			writeLine("<a href='C-chk-whole-words'>");
			classProperty = "search-checkbox-image";
			writeLine(openDiv(classProperty));
			writeLine("<span><img id=\"chk-whole-words\" src=\"" + checkboxIcon(showWholeWords) + "\" /></span>");
			writeLine(closingDivTag());
			classProperty = "search-checkbox";
			writeLine("<div class='" + classProperty + "' onClick='onMatchWholeWordsClick()'>"
					+ escape(Localizer.INSTANCE.translate("Search_Match_Whole_Words")) + "</div>");
			writeLine("</a>");
			writeLine(closingDivTag());
		}

		// Check if "accents" checkbox needs to be displayed.
		settingsField = "search-accents";
		// Same pattern as whole words, using the keys "search-accents-show" and
		// "search-accents-default".
		if (config.getBoolean(settingsField + "-show")) {
			// Get default checkbox settings.
			boolean showAccents = config.getBoolean(settingsField + "-default");

			// Render accents checkbox.
			classProperty = "search-checkbox-block";
			writeLine(openDiv(classProperty));
			writeLine("<a href='C-chk-accents'>");
			classProperty = "search-checkbox-image";
			writeLine(openDiv(classProperty));
			writeLine("<span><img id=\"chk-accents\" src=\"" + checkboxIcon(showAccents) + "\" /></span>");
			writeLine(closingDivTag());
			classProperty = "search-checkbox";
			writeLine("<div class='" + classProperty + "' onClick='onMatchAccentsClick()'>"
					+ escape(Localizer.INSTANCE.translate("Search_Match_Accents")) + "</div>");
			writeLine("</a>");
			writeLine(closingDivTag());
		}

		closeBody();

		endDocument();

		return getContent();
	}

	/**
	 * Returns one result as a string rather than writing it, so the same markup can go into the
	 * page or be passed to addSearchResult. The whole block is wrapped in a link to "R-" plus
	 * index.
	 */
	public String renderResult(Note annotation, Scripture vScriptures, int index) {
		String classProperty;
		StringBuilder output = new StringBuilder();

		// output reference.
		output.append("<a class=\"search-result-link\" href=\"R-" + Integer.toString(index) + "\">");

		classProperty = "search-result-block";
		output.append(openDiv(classProperty));

		classProperty = "search-result-reference";
		// The reference div gets a selector with no variation, while the context div below passes
		// the book id as its variation when the reference has one.
		String selector = buildSelector(classProperty, vScriptures.getId(), null);
		String content = _project.formatReference(vScriptures, annotation.getReference());
		output.append(createDiv(selector, content));

		// Render the result context.
		String styleVariation = null;
		if (annotation.getReference().hasBookId()) {
			styleVariation = annotation.getReference().getBookId();
		}
		classProperty = "search-result-context";
		selector = buildSelector(classProperty, vScriptures.getId(), styleVariation);
		content = annotation.getText();
		output.append(createDiv(selector, content));

		output.append(closingDivTag());

		// Close the link.
		output.append("</a>");

		return output.toString();
	}

	/**
	 * Writes every stored search result in order, then a script that appends HTML passed in as a
	 * string.
	 */
	public String renderResults(Scripture vScriptures) {

		startDocument();

		openHead();

		writeCharset();
		writeViewport();

		openStyle();
		writeResultStyle();
		closeStyle();

		closeHead();

		openBodyWithClass("search-results");

		// Result indexes start at 0 and follow the order of getSearchResults(), matching the "R-"
		// links.
		int i = 0;
		Iterator<Note> iter = _project.getSearchResults().iterator();
		while (iter.hasNext()) {
			Note annotation = iter.next();
			writeLine(renderResult(annotation, vScriptures, i));
			i++;
		}

		writeLine("");

		// Script to add a search result to the page.
		writeLine("<script>");
		// Each call wraps its argument in a new div at the end of the body, so results added later
		// appear after the rendered ones.
		writeLine("function addSearchResult(element) {");
		writeLine("    var div = document.createElement('div');");
		writeLine("    div.innerHTML = element;");
		writeLine("    document.body.appendChild(div);");
		writeLine("}");
		writeLine("</script>");

		closeBody();

		endDocument();
		return getContent();
	}

}
