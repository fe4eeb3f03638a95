package org.renvaren.app.lib.common.fonts;

/**
 * A font choice of the app, such as the default font of the selected language.
 */
public interface AppFont {
    /**
     * Gets the CSS font family.
     *
     * @return font family; <code>null</code> if none is set
     */
    String getFamilyName();
}
