package org.renvaren.app.lib.common.data;

import java.util.ArrayList;

import org.renvaren.app.lib.common.language.Language;
import org.renvaren.app.lib.common.writingsystem.WritingSystem;

/**
 * This class is the list of languages of the app. Writing systems read from the app definition
 * are kept in it as languages.
 */
public class Languages extends ArrayList<Language> {
    private boolean useSystemLanguage; // flag set if the device language is tried first

    /**
     * Gets the number of interface languages.
     *
     * @return number of interface languages
     */
    public int getCount() {
        // Only interface languages are counted, so this can be less than size().
        int count = 0;
        for (Language lang : this) {
            if (lang.isInterface()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Finds the language with the specified code, ignoring case.
     *
     * @param code language code
     * @return language; <code>null</code> if not found
     */
    public Language findByCode(String code) {
        for (Language lang : this) {
            // Codes compare ignoring case, so "FR-ca" finds "fr-CA".
            if (lang.getCode().equalsIgnoreCase(code)) {
                return lang;
            }
        }
        return null;
    }

    /**
     * Finds a language by its code or, failing that, by the language part of its code, so "fr"
     * finds "fr-CA".
     *
     * @param code full code or language part
     * @return language; <code>null</code> if not found
     */
    public Language findLanguage(String code) {
        Language found = findByCode(code);
        if (found == null) {
            for (Language lang : this) {
                // The code is split at the first hyphen or underscore, so "fr-CA" and "fr_CA" both
                // give "fr". The first such language in list order wins. A query that has its own
                // region part, such as "fr-BE", never matches here.
                if (lang.getCode().split("[-_]")[0].equalsIgnoreCase(code)) {
                    return lang;
                }
            }
        }
        return found;
    }

    public boolean containsLanguage(String code) {
        // Only an exact code counts here; unlike findLanguage, there is no fallback to the
        // language part.
        return findByCode(code) != null;
    }

    /**
     * Finds the writing system with the specified code.
     *
     * @param code language code
     * @return writing system; <code>null</code> if not found
     */
    public WritingSystem findWritingSystem(String code) {
        Language lang = findByCode(code);
        // A plain Language with this code gives null, the same as no match.
        return (lang instanceof WritingSystem) ? (WritingSystem) lang : null;
    }

    /**
     * Determines if the device language is to be tried as the default interface language.
     */
    public boolean isUseSystemLanguage() {
        return useSystemLanguage;
    }

    public void setUseSystemLanguage(boolean useSystemLanguage) {
        this.useSystemLanguage = useSystemLanguage;
    }
}
