/*
 * Builds two app pages as HTML strings through the inherited content buffer: a settings page
 * listing each setting under category headings, and a list page of radio-button options for one
 * setting. Both builders follow the same order: startDocument clears the buffer, then the head
 * with charset, viewport and styles, the body items, an inline script, closeBody and endDocument,
 * and finally getContent returns the text. Element ids link the markup to the script: I-n, C-n and
 * S-n on the settings page, L-n and R-n on the list page, where n is the item's position. Icon
 * file names follow the app context's dark-theme flag.
 */
package org.renvaren.app.lib.common.html;

import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.AppContext;
import org.renvaren.app.lib.common.data.fonts.FontRegistry;
import org.renvaren.app.lib.common.data.css.CssLineMode;
import org.renvaren.app.lib.common.data.css.CssRule;
import org.renvaren.app.lib.common.data.settings.Setting;
import org.renvaren.app.lib.common.data.settings.SettingsType;
import org.renvaren.app.lib.common.fonts.AppFont;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * Base class for HTML rendering
 */
public class SettingsHtmlBuilder extends HtmlBuilder {
    /** The configuration object */
	private AppConfig app = null;
    
	/**
	 * Construct object
	 * 
	 * @param app the AppConfig object
	 */
	public SettingsHtmlBuilder(AppConfig app) {
		// The implicit no-argument super constructor runs first, so pages are built in APP mode.
		this.app = app;
	}
	
	/**
	 * Used both for each item's initial img src and when the script is generated, so swapped icons
	 * match the current theme.
	 */
	private String checkboxIcon(boolean isSelected) {
		if (this.app.getAppContext().isDarkTheme()) {
			return (isSelected) ? "ic_checkbox_24_white.png" : "ic_checkbox_outline_24_white.png";
		} else {
			return (isSelected) ? "ic_checkbox_24_black.png" : "ic_checkbox_outline_24_black.png";
		}
	}
	
	private String radioIcon(boolean isSelected) {
		if (this.app.getAppContext().isDarkTheme()) {
			return (isSelected) ? "ic_radio_button_checked_24_white.png" : "ic_radio_button_unchecked_24_white.png";
		} else {
			return (isSelected) ? "ic_radio_button_checked_24_black.png" : "ic_radio_button_unchecked_24_black.png";
		}
	}
	
	private void appendStyles() {
		AppContext context = this.app.getAppContext();
		
		// Add font info
		this.appendFontFaces(context.getFonts(), this.getTitle(), context.isGrandroidLoaded(), this.getContentBuilder());
		
		FontRegistry colors = context.getColors();
		String theme = context.getTheme();
		CssLineMode lineMode = CssLineMode.SINGLE_LINE;
		
		// Set default font
		AppFont defaultFont = context.getDefaultFont();
		// The default font is set on the stylesheet rules themselves, so the change outlasts this
		// page.
		if (defaultFont != null) {
			// findRule may return null, so each rule is checked before its font-family is changed.
			CssRule rule = context.getStyles().findRule("body.settings");
			if (rule != null) {
				rule.setProperty("font-family", defaultFont.getFamilyName());
			}
			rule = context.getStyles().findRule("body.settings-list");
			if (rule != null) {
				rule.setProperty("font-family", defaultFont.getFamilyName());
			}
		}

		// Write styles
		for (CssRule rule : context.getStyles()) {
			// This is a substring match, so "body.settings" and "body.settings-list" both pass and
			// each page gets the styles of both.
			if (!rule.isEmpty() && !rule.isDisabled() && rule.getSelector().contains("settings")) {
				// The scratch builder is cleared on every getCleanBuilder call, so each rule's
				// text is written before the next rule reuses it.
				this.writeLine(rule.formatRule(colors, theme, lineMode, this.getCleanBuilder()));
			}
		}
		
	}
	
	/**
	 * Emits the settings-page script; clicking a settings-item div navigates to 'I-' plus the item
	 * index.
	 */
	private void appendCheckboxScript() {
		writeLine("function onClickItem(e) {");
		writeLine("    var target = e.target;");
		// Climbs to the nearest element with an id, then drops its two-character prefix: a click
		// on the summary S-3 or the icon C-3 both yield 3, and navigation goes to I-3.
		writeLine("    while (target.id == '') { target = target.parentNode; }");
		writeLine("    index = target.id.substring(2);");
		writeLine("    window.location.href = 'I-' + index;");
		writeLine("}");
		writeLine("");
		writeLine("function changeCheckbox(index, value) {");
		writeLine("    var el = document.getElementById('C-' + index)");
		writeLine("    if (value) {");
		// Both icon names are fixed when the page is built, so a theme change needs a rebuild.
		String iconSrc = checkboxIcon(true);
		writeLine("        el.src = '" + iconSrc + "';");
		writeLine("    }");
		writeLine("    else {");
		iconSrc = checkboxIcon(false);
		writeLine("        el.src = '" + iconSrc + "';");
		writeLine("    }");
		writeLine("}");
		writeLine("");
		writeLine("function changeSummary(index, value) {");
		writeLine("    var el = document.getElementById('S-' + index)");
		writeLine("    el.innerHTML = value;");
		writeLine("}");
		writeLine("");
		writeLine("els = document.getElementsByTagName('div');");
		writeLine("");
		writeLine("for (var i = 0; i < els.length; i++) {");
		writeLine("    if (els[i].className.indexOf('settings-item') >= 0) {");
		writeLine("        els[i].addEventListener('click', onClickItem, false);");
		writeLine("    }");
		writeLine("}");
		writeLine("");
	}
	
	/**
	 * Emits the list-page script; each entry holds exactly one img, so the img position equals the
	 * entry index.
	 */
	private void appendRadioScript() {
		writeLine("function onClickItem(e) {");
		writeLine("    var target = e.target;");
		writeLine("    while (target.id == '') { target = target.parentNode; }");
		writeLine("    index = target.id.substring(2);");
		writeLine("    els = document.getElementsByTagName('img');");
		writeLine("");
		writeLine("    for (var i = 0; i < els.length; i++) {");
		// index is a string here; == coerces it, so "2" == 2 is true and only that button shows as
		// checked.
		writeLine("        isChecked = (i == index);");
		writeLine("        changeRadioButton(i, isChecked);");
		writeLine("    }");
		// Navigation runs after a 100 ms timeout, so the icon swaps are applied first.
		writeLine("    window.setTimeout(function(){onItemSelected(index)}, 100);");
		writeLine("}");
		writeLine("");
		writeLine("function onItemSelected(index) {");
		writeLine("    window.location.href = 'L-' + index;");
		writeLine("}");
		writeLine("");
		writeLine("function changeRadioButton(index, value) {");
		writeLine("    var el = document.getElementById('R-' + index)");
		writeLine("    if (value) {");
		String iconSrc = radioIcon(true);
		writeLine("        el.src = '" + iconSrc + "';");
		writeLine("    }");
		writeLine("    else {");
		iconSrc = radioIcon(false);
		writeLine("        el.src = '" + iconSrc + "';");
		writeLine("    }");
		writeLine("}");
		writeLine("");
		writeLine("els = document.getElementsByTagName('div');");
		writeLine("");
		writeLine("for (var i = 0; i < els.length; i++) {");
		writeLine("    if (els[i].className.indexOf('settings-list-entry') >= 0) {");
		writeLine("        els[i].addEventListener('click', onClickItem, false);");
		writeLine("    }");
		writeLine("}");
		writeLine("");
	}
	
	public String buildSettingsPage() {
		String lastCategory = ""; //$NON-NLS-1$
		String iconSrc;
		
		this.startDocument();
		this.openHead();
		this.writeCharset();
		this.writeViewport();
		this.openStyle();
		this.appendStyles();
		this.closeStyle();
		this.closeHead();
		this.openBodyWithClass("settings"); //$NON-NLS-1$
		int index = 0;
		boolean isFirstInCategory = true;
		for (Setting item : this.app.getAppContext().getSettingsList()) {
			// Assigns the default to settings with no value; this changes the Setting objects
			// themselves, not just the page.
			if (!item.hasValue()) {
				item.setValue(item.getDefaultValue());
			}
			String category = ""; //$NON-NLS-1$
			if (item.hasCategory()) {
				category = item.getCategory();
			}
			// A header is written only when a non-empty category differs from the last one. For
			// categories A, A, "", A, one A header is written and the last item gets no new
			// header, because a blank category does not reset lastCategory.
			if (StringUtil.isNotEmpty(category) && !category.equals(lastCategory)) {
				this.writeLine(this.createDiv("settings-category", this.escape(category))); //$NON-NLS-1$
				isFirstInCategory = true;
				lastCategory = category;
			}
			// Write out
			boolean isCheckbox = (item.getType() == SettingsType.CHECKBOX);
			// The first item after a header, or the first on the page, gets no separator class.
			String cssClass = (isFirstInCategory) ? "settings-item" : "settings-item settings-separator";
			if (isCheckbox) {
				cssClass += " checkbox";
			}
			// index counts every setting, so the I-, C- and S- ids match the position in the
			// settings list.
			this.writeLine(this.openDivWithId(cssClass, "I-" + Integer.toString(index))); //$NON-NLS-1$
			if (isCheckbox) {
				this.writeLine(this.openDiv("settings-checkbox-right")); //$NON-NLS-1$
				iconSrc = this.checkboxIcon(item.isChecked());
				String imgHtml = "<img id=\"C-" + Integer.toString(index) + "\" src=\"" + iconSrc + "\" />";
				this.writeLine("<span>" + imgHtml + "</span>");
				this.writeLine(this.closingDivTag());
			}
			this.writeLine(this.createDiv("settings-title", this.escape(item.getTitle()))); //$NON-NLS-1$ //$NON-NLS-2$
			String summary = null;
			if (item.hasSummary()) {
				summary = this.escape(item.getSummary());
			} else if (item.getType() == SettingsType.LIST) {
				summary = this.escape(Localizer.INSTANCE.translate(item.getSummaryKey()));
			}
			if (StringUtil.isNotEmpty(summary)) {
				// The S-n id lets changeSummary replace this text later.
				this.writeLine(this.createDivWithId("settings-summary", "S-" + Integer.toString(index), summary)); //$NON-NLS-1$
			}
			this.writeLine(this.closingDivTag()); //$NON-NLS-1$
			index++;
			isFirstInCategory = false;			
		}
		this.writeLine("<script>");
		this.appendCheckboxScript();
		this.writeLine("</script>");
		this.closeBody();
		this.endDocument();
		return this.getContent();
	}
	
	public String buildListPage(Setting setting) {
		this.startDocument();
		this.openHead();
		this.writeCharset();
		this.writeViewport();
		this.openStyle();
		this.appendStyles();
		this.closeStyle();
		this.closeHead();
		this.openBodyWithClass("settings-list"); //$NON-NLS-1$
		String title = this.escape(setting.getTitle());
		this.writeLine(this.createDiv("settings-list-title", title)); //$NON-NLS-1$ //$NON-NLS-2$
		int index = 0;
		String iconSrc;
		for (String optionName : setting.getValues()) {
			// getNames is read in parallel with getValues, so it must have at least as many
			// entries as there are values.
			String entryName = this.escape(Localizer.INSTANCE.translate(setting.getNames()[index]));
			this.writeLine(this.openDivWithId("settings-list-entry", "L-" + Integer.toString(index))); //$NON-NLS-1$ //$NON-NLS-2$
			this.writeLine(this.openDiv("settings-radio-left")); //$NON-NLS-1$
			String selectedOption = setting.getValue();
			// A null current value leaves every option unselected.
			boolean isSelected = (selectedOption != null) && (optionName.equals(selectedOption));
			iconSrc = this.radioIcon(isSelected);
			String imgHtml = "<img id=\"R-" + Integer.toString(index) + "\" src=\"" + iconSrc + "\" />";
			this.writeLine("<span>" + imgHtml + "</span>");
			this.writeLine(this.closingDivTag());
			this.writeLine(this.createDiv("settings-list-entry-name", entryName)); //$NON-NLS-1$ //$NON-NLS-2$
			this.writeLine(this.closingDivTag()); //$NON-NLS-1$
			index++;
		}
		this.writeLine("<script>");
		this.appendRadioScript();
		this.writeLine("</script>");
		this.closeBody();
		this.endDocument();
		return this.getContent();
	}	
}
