package org.renvaren.app.lib.common.util;

/**
 * Static helpers for font names.
 */
public class FontNames {
    /** Trimmed, without surrounding quotes, with single spaces: "'Charis  SIL'" gives "Charis SIL". */
    public static String normalize(String name) {
        // Only one quote at each end is removed, and the two need not match.
        return StringUtil.normalizeSpace(StringUtil.trim(name).replaceAll("^[\"']|[\"']$", ""));
    }
}
