package org.renvaren.app.lib.settings;

/**
 * Tells blank names apart.
 */
public class BlankChecker {
    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        // trim removes only characters up to U+0020, so a non-breaking space is not blank.
        return text == null || text.trim().isEmpty();
    }
}
