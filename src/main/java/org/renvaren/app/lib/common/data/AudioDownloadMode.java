package org.renvaren.app.lib.common.data;

/**
 * This enumerated type represents when audio files are downloaded.
 */
public enum AudioDownloadMode {
    ALWAYS_PROMPT("prompt"),
    AUTOMATIC("automatic"),
    AUTOMATIC_IF_WIFI("automatic-wifi");

    private final String value;

    AudioDownloadMode(String value) {
        this.value = value;
    }

    /**
     * Gets the value stored in the settings and in the saved preferences.
     *
     * @return setting value
     */
    public String getValue() {
        return value;
    }

    /**
     * Gets the mode for a setting value.
     *
     * @param value setting value; may be null
     * @return download mode; ALWAYS_PROMPT if the value is not known
     */
    public static AudioDownloadMode fromValue(String value) {
        for (AudioDownloadMode mode : values()) {
            // equalsIgnoreCase(null) is false, so a null value matches no mode and falls through.
            if (mode.value.equalsIgnoreCase(value)) {
                return mode;
            }
        }
        // Unknown, misspelled and null values all fall back to prompting the user.
        return ALWAYS_PROMPT;
    }
}
