/*
 * Writes the default audio speed, chapter auto-advance and search-option visibility into the
 * project preferences.
 */
package org.renvaren.app.lib.settings;

/**
 * Default audio and search features.
 */
class FeatureDefaults {
    static void apply(Preferences prefs) {
        ConfigDefaults.put(prefs.getPreferences(), "audio-speed", "1.0", "audio-goto-next-chapter", "true",
                "search-whole-words-show", "true", "search-accents-show", "true");
    }
}
