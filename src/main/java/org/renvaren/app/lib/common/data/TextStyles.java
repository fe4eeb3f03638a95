package org.renvaren.app.lib.common.data;

import java.util.HashMap;

/**
 * This class holds the metadata of a project or a book, such as "copyright-text". A value given
 * for a language is kept under "name:lang" as well.
 */
public class TextStyles extends HashMap<String, String> {
    /**
     * Adds a metadata value. The first value given for a name is its default.
     *
     * @param name    metadata name
     * @param lang    language of the content; may be empty or null
     * @param content metadata value
     */
    public void addMeta(String name, String lang, String content) {
        // The language form is written on every call, so a later value for the same language
        // replaces an earlier one.
        if (lang != null && !lang.isEmpty()) {
            put(name + ":" + lang, content);
        }
        // The plain name keeps the first value: after ("title", "en", "A") and ("title", "fr",
        // "B"), "title" is "A".
        if (!containsKey(name)) {
            put(name, content);
        }
    }

    /**
     * Gets the metadata value with the specified name.
     *
     * @param name metadata name
     * @return value; <code>null</code> if not given
     */
    public String getValue(String name) {
        return get(name);
    }
}
