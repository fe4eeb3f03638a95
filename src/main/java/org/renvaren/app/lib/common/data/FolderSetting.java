package org.renvaren.app.lib.common.data;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class holds a setting whose value is first the name of a file, and then the text read
 * from that file. The message file of the app is one.
 */
public class FolderSetting {
    private boolean enabled = true; // flag cleared if the setting is turned off
    /**
     * The field changes meaning once the file is read: the file text replaces the file name.
     */
    private String value; // file name, or the text read from it

    /**
     * Determines if the setting is used: it is enabled and has a value.
     *
     * @return <code>true</code> if the setting is used; otherwise <code>false</code>
     */
    public boolean isEnabled() {
        // The enabled flag alone is not enough; the value must also have text by
        // StringUtil.hasText.
        return enabled && StringUtil.hasText(value);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
