package org.renvaren.app.lib.settings;

import org.renvaren.app.lib.common.data.Config;

/**
 * Default values of the text display and interface settings, kept until the app definition or
 * the user sets them.
 */
class ConfigDefaults {
    static void apply(Preferences prefs) {
        // Values are stored as strings, "true" included.
        put(prefs.getPreferences(), "show-verse-numbers", "true", "verse-layout", "paragraphs",
                "show-verse-selector", "true", "footnote-caller-type", "default", "crossref-caller-type", "default");
    }

    static void applyUi(Config ui) {
        // The UI settings go to their own Config, not to the preferences.
        put(ui, "keep-screen-on", "false", "share-usage-data", "true");
    }

    /** Sets each key and value pair in turn. */
    static void put(Config config, String... pairs) {
        // Pairs must come in twos. An odd count throws ArrayIndexOutOfBoundsException on the last
        // key.
        for (int i = 0; i < pairs.length; i += 2)
            config.setValue(pairs[i], pairs[i + 1]);
    }
}
