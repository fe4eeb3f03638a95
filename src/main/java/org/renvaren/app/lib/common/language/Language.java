package org.renvaren.app.lib.common.language;

import org.renvaren.app.lib.common.data.font.FontFamily;
import org.renvaren.app.lib.common.fonts.AppFont;

/**
 * This class represents a language of the app, identified by its code, with the font family
 * its text is shown in.
 */
public class Language implements AppFont {
    private final String code; // language code, such as "en"
    private LanguageKind kind; // what the language is used for
    private String fontFamily; // font family for text in the language
    private boolean enabled = true; // flag cleared if the language is turned off

    /**
     * Constructs a new language with the specified code.
     *
     * @param code language code
     */
    public Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setKind(LanguageKind kind) {
        this.kind = kind;
    }

    /**
     * Determines if the language is a language of the user interface.
     */
    public boolean isInterface() {
        // A language whose kind was never set has a null kind, so it is not an interface language.
        return kind == LanguageKind.INTERFACE;
    }

    /**
     * Determines if the language can be chosen as the interface language.
     *
     * @return <code>true</code> if it is an enabled interface language; otherwise <code>false</code>
     */
    public boolean isAvailable() {
        // Both conditions are needed: neither a disabled interface language nor an enabled
        // language of another kind can be chosen.
        return enabled && isInterface();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getFamilyName() {
        // The name is returned as stored, while getFamilies wraps it; both give null when none is
        // set.
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    /**
     * Gets the font family of the language.
     *
     * @return font family; <code>null</code> if none is set
     */
    public FontFamily getFamilies() {
        // A new FontFamily is made from the stored name on each call.
        return (fontFamily != null) ? new FontFamily(fontFamily) : null;
    }
}
