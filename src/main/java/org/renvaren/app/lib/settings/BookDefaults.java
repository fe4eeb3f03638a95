package org.renvaren.app.lib.settings;

/**
 * Default book selection settings: the selector's mode and the colours given to book groups (see
 * ReferenceKeys).
 */
class BookDefaults {
    static void apply(Preferences prefs) {
        // There are eight colours, so ReferenceKeys gives level 8 the same colour as level 0.
        ConfigDefaults.put(prefs.getPreferences(), "book-select", "list",
                "book-group-colors", "#F4CCCC #FCE5CD #FFF2CC #D9EAD3 #D0E0E3 #CFE2F3 #D9D2E9 #EAD1DC");
    }
}
