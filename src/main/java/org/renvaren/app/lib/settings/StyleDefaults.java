package org.renvaren.app.lib.settings;

import org.renvaren.app.lib.common.data.SettingsStyles;

/**
 * Default style rules for the parts of the interface whose colours are read without a fallback,
 * kept until the app definition styles them, and the built-in styles of the settings pages.
 */
class StyleDefaults extends SettingsStyles {
    /**
     * Entries come in selector and style pairs, so the array length must stay even.
     */
    private static final String[] RULES = {
        "body.contents", "font-size: 17px;",
        "body.footnote", "background-color: #FFFFF0;",
        "ui.background", "background-color: #FFFFFF;",
        "ui.button.chapter-number", "background-color: #EEEEEE; color: #000000;",
        "ui.button.chapter-intro", "background-color: #DDDDDD; color: #000000;",
        "ui.button.verse-number", "background-color: #EEEEEE; color: #000000;"
    };

    static void apply(Preferences prefs) {
        // Each rule's style is replaced, not merged, and a missing rule is created.
        for (int i = 0; i < RULES.length; i += 2)
            prefs.getStyles().getOrAddRule(RULES[i]).setStyle(RULES[i + 1]);
        // The settings-page styles are applied after these defaults.
        applyStyles(prefs);
    }
}
