package org.renvaren.app.lib.common.data.font;

/**
 * This class holds the font family of a language as a CSS font-family value.
 */
public class FontFamily {
    /**
     * The value is kept as given, so it may list several families, as CSS font-family allows.
     */
    private final String value;

    public FontFamily(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
