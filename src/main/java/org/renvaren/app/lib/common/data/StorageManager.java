package org.renvaren.app.lib.common.data;

import java.util.HashMap;
import java.util.Map;

/**
 * This class holds the selected interface language and the translations of the app texts. Each
 * text has a mapping of language codes to translations.
 */
public class StorageManager {
    private static final String LANGUAGE_PREFIX = "Language_"; // prefix of language text keys
    private final Map<String, NamedValues> mappings = new HashMap<>(); // text ID to translations
    private String selected = ""; // code of the selected language
    private String defaultLanguage = ""; // code used when a text has no selected translation

    public String getSelected() {
        return selected;
    }

    /**
     * Selects a language by its code or by its text key ("Language_" + code).
     *
     * @param value language code or key
     */
    public void setSelected(String value) {
        // Only a leading "Language_" is stripped: "Language_en" becomes "en", while "en" is kept
        // as given.
        selected = value.startsWith(LANGUAGE_PREFIX) ? value.substring(LANGUAGE_PREFIX.length()) : value;
    }

    public void setDefaultLanguage(String code) {
        defaultLanguage = code;
    }

    public boolean hasMapping(String id) {
        return mappings.containsKey(id);
    }

    /**
     * Gets the translations of the specified text, adding an empty mapping if absent.
     *
     * @param id text ID
     * @return translations keyed by language code
     */
    public NamedValues getOrCreateMapping(String id) {
        NamedValues mapping = mappings.get(id);
        if (mapping == null) {
            mapping = new NamedValues();
            // The new mapping is stored before it is returned, so translations the caller adds to
            // it are kept.
            mappings.put(id, mapping);
        }
        return mapping;
    }

    /**
     * Gets the text in the selected language, else in the default language, else the first
     * translation.
     *
     * @param key text ID
     * @return translated text; the key itself if there is no mapping
     */
    public String getText(String key) {
        NamedValues mapping = mappings.get(key);
        if (mapping == null) {
            // An unknown ID is shown as its own text rather than as null.
            return key;
        }
        String text = mapping.getValue(selected);
        if (text == null) {
            text = mapping.getValue(defaultLanguage);
        }
        // The order is the selected language, then the default language, then the mapping's own
        // default value.
        return (text != null) ? text : mapping.getDefaultValue();
    }
}
