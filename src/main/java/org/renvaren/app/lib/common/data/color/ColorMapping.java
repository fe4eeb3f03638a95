package org.renvaren.app.lib.common.data.color;

/**
 * This class maps a colour theme to a colour value: a literal such as "#FFFFFF" or the name of
 * another colour item.
 */
public class ColorMapping {
    /**
     * These fields are package-private so that ColorItem can read and update mappings in place.
     */
    final String theme;
    String value;

    ColorMapping(String theme, String value) {
        this.theme = theme;
        this.value = value;
    }

    /**
     * Points the mapping at another colour item.
     *
     * @param colorName name of the colour item
     */
    public void setColorName(String colorName) {
        value = colorName;
    }
}
