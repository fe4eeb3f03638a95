/*
 * Pairs each chapter-number format with the text that names it in settings.
 */
package org.renvaren.app.lib.settings;

/**
 * How chapter numbers are written in the text.
 */
public enum ChapterNumberFormat {
    NUMBER("number"),
    WORD_AND_NUMBER("word-and-number");

    private final String value;

    ChapterNumberFormat(String value) {
        this.value = value;
    }

    /**
     * Matches the text value, not the constant name; unmatched or null input returns null.
     */
    public static ChapterNumberFormat fromValue(String name) {
        for (ChapterNumberFormat format : values())
            if (format.value.equals(name))
                return format;
        return null;
    }
}
