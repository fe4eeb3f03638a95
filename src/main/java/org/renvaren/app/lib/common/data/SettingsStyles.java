/*
 * Writes a fixed table of settings-dialog styles into the application context's stylesheet. Rows
 * whose selector matches an existing rule only get their style text replaced. Other selector rows
 * are added as new rules. Rows with an empty selector become headings. Every rule and heading
 * processed ends up in the "text" category with app-level scope only.
 */
package org.renvaren.app.lib.common.data;

import java.util.EnumSet;

import org.renvaren.app.lib.common.AppContext;
import org.renvaren.app.lib.common.data.css.CssRule;
import org.renvaren.app.lib.common.data.styles.SettingScope;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class handles the setting of styles for a settings dialog.
 */
public class SettingsStyles {
    /**
     * Each row holds a selector, a label and a style. Rows are applied in table order. The first
     * row has an empty selector, so it becomes the "Settings" heading rather than a rule.
     */
    private final static String[][] SETTINGS_STYLES = { // list of settings dialog styles
            {"",    "Settings",
                    ""},
            {"body.settings",    "Settings Body",
                    "margin-top: 6px; margin-bottom: 6px; margin-left: 0; margin-right: 0; " +
                            "background-color: BackgroundColor; font-size: 16px;"},
            {"body.settings-list",    "Settings List Body",
                    "margin-top: 6px; margin-bottom: 6px; margin-left: 3px; margin-right: 3px; " +
                            "background-color: DialogBackgroundColor; font-size: 16px;"},
            {"div.settings-category", "Settings Category",
                    "color: TitlesColor; font-weight:bold; margin-top:12px; margin-left: 6px;"},
            {"div.settings-item",    "Settings Item",
                    "padding: 16px;"},
            {"div.settings-separator", "Settings Separator",
                    "border-top: 1px solid SettingsSeparatorColor;"},
            {"div.settings-title",    "Settings Item Title",
                    "color: SettingsTitleColor;"},
            {"div.settings-summary",    "Settings Item Summary",
                    "color: SettingsSummaryColor; font-size: 90%; margin-top: 2px;"},
            {"div.settings-checkbox-right",    "Settings Checkbox",
                    "float:right; overflow:hidden; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px;"},
            {"div.settings-list-title",    "Settings List Title",
                    "color: TitlesColor; font-size: 20px; font-weight:bold; margin-top:12px; margin-bottom: 16px;"},
            {"div.settings-list-entry",    "Settings List Entry",
                    "margin-top: 16px; margin-bottom: 16px;"},
            {"div.settings-list-entry-name",    "Settings List Entry Name",
                    "color: SettingsTitleColor; font-size: 18px; margin-top: 6px;"},
            {"div.settings-radio-left",    "Settings Radio Button",
                    "float:left; overflow:hidden; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px;"},
    };

    /**
     * Applies the styles for the settings dialog to the stylesheet.
     *
     * @param appContext application context
     */
    protected static void applyStyles(AppContext appContext) {
        for (String[] values : SETTINGS_STYLES) {
            CssRule rule;
            // A new set is built for each row, so every rule gets its own scope set holding only
            // APP_LEVEL.
            EnumSet<SettingScope> scope = EnumSet.noneOf(SettingScope.class);
            scope.add(SettingScope.APP_LEVEL);
            String selector = values[0];
            String label = values[1];
            String style = values[2];
            if (StringUtil.hasText(selector)) {
                // The rule is looked up by selector first so that an existing rule keeps its
                // label. For example, if "div.settings-item" already exists, its style becomes
                // "padding: 16px;" and no second rule is added.
                rule = appContext.getStyles().findRule(selector);
                if (rule != null) {
                    rule.setStyle(style);
                } else {
                    rule = appContext.getStyles().addRule(selector, label, style, "text");
                }
                rule.setBuiltIn(true);
            } else {
                // Headings are made only from rows with no selector. They still receive the
                // category and scope set below.
                rule = appContext.getStyles().addHeading(label);
            }
            // This is set on found rules too, so an existing rule moves into the "text" category
            // whatever it was before.
            rule.setCategory("text");
            rule.setScopes(scope);
        }
    }
}
