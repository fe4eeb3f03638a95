package org.renvaren.app.lib.common.util;

import org.renvaren.app.lib.common.data.StorageManager;

/**
 * Gives the interface text for a message key such as "Button_Close", in the language selected
 * in the loaded app definition.
 */
public enum Localizer {
    /**
     * One shared instance, so texts set here apply to every caller until set again.
     */
    INSTANCE;

    private StorageManager texts;

    /** Sets the translations that keys are looked up in. */
    public void setTexts(StorageManager texts) {
        this.texts = texts;
    }

    /** The text for the key; the key itself before any translations are set. */
    public String translate(String key) {
        return (texts != null) ? texts.getText(key) : key;
    }
}
