package org.renvaren.app.lib.common.data.font;

import java.util.ArrayList;

/**
 * This class is the list of the app's font files.
 */
public class FontInfos extends ArrayList<FontInfo> {
    /**
     * Gets the font with the given key, adding a new one if there is none, so that the app
     * definition can fill it in.
     *
     * @param key font key in the app definition
     * @return the font
     */
    public FontInfo findFont(String key) {
        // This overload never returns null. A missing key adds a new font, so a lookup can also
        // grow the list.
        for (FontInfo font : this) {
            if (font.getKey().equals(key)) {
                return font;
            }
        }
        FontInfo font = new FontInfo(key);
        add(font);
        return font;
    }

    /**
     * Finds the font file of a family that has the given weight and style, or else the first
     * file of that family.
     *
     * @param family family name
     * @param weight font-weight; empty if not given
     * @param style  font-style; empty if not given
     * @return the font; <code>null</code> if the family has no file
     */
    public FontInfo findFont(String family, String weight, String style) {
        FontInfo match = null;
        for (FontInfo font : this) {
            if (font.getFamily().equalsIgnoreCase(family)) {
                // Weight and style compare exactly. Passing empty matches a font that declares
                // neither, since getAttribute gives empty for a missing declaration.
                if (font.getAttribute("font-weight").equals(weight) && font.getAttribute("font-style").equals(style)) {
                    return font;
                }
                if (match == null) {
                    // The fallback is the first file of the family in list order.
                    match = font;
                }
            }
        }
        return match;
    }

    /**
     * Counts the font files of a family.
     *
     * @param family family name
     * @return number of files
     */
    public int countFamily(String family) {
        int count = 0;
        for (FontInfo font : this) {
            if (font.getFamily().equalsIgnoreCase(family)) {
                count++;
            }
        }
        return count;
    }
}
