package org.renvaren.app.lib.settings;

/**
 * Builds the colour a book group gets in a colour theme.
 */
public class ReferenceKeys {
    /**
     * The scheme is a space-separated list of "#rrggbb" colours; the group's level picks one,
     * going round the list. The "Dark" theme gets it at half brightness.
     */
    public static String build(String scheme, String theme, int level) {
        // The scheme is trimmed first, so leading spaces do not yield an empty first colour.
        String[] colors = scheme.trim().split("\\s+");
        // The level wraps around the list: with 8 colours, level 9 picks the second one.
        int rgb = Integer.parseInt(colors[level % colors.length].substring(1), 16);
        if ("Dark".equals(theme))
            rgb = (rgb >> 1) & 0x7F7F7F;
        return String.format("#%06X", rgb);
    }
}
