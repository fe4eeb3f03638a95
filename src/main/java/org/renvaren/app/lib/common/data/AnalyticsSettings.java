package org.renvaren.app.lib.common.data;

/**
 * This class holds the about-page setting: the file whose text is the page template.
 */
public class AnalyticsSettings extends FolderSetting {
    /**
     * Gets the template text, once it has been read from the file.
     *
     * @return template text
     */
    public String getTemplate() {
        // Before the file is read, the shared value still holds the file name.
        return getValue();
    }
}
