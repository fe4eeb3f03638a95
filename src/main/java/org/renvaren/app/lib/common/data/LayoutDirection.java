package org.renvaren.app.lib.common.data;

/**
 * This enumerated type represents the direction of the app layout.
 */
public enum LayoutDirection {
    LEFT_TO_RIGHT("ltr"),
    RIGHT_TO_LEFT("rtl"),
    FROM_INTERFACE_LANGUAGE("interface-language"),
    FROM_TEXT("text");

    private final String value;

    LayoutDirection(String value) {
        this.value = value;
    }

    /**
     * Gets the value stored in the settings.
     *
     * @return setting value
     */
    public String getValue() {
        return value;
    }

    /**
     * Gets the layout direction for a setting value.
     *
     * @param value setting value; may be null
     * @return layout direction; LEFT_TO_RIGHT if the value is not known
     */
    public static LayoutDirection fromValue(String value) {
        for (LayoutDirection dir : values()) {
            // This matches the stored value, such as "interface-language", not the constant name.
            if (dir.value.equalsIgnoreCase(value)) {
                return dir;
            }
        }
        // Unknown or null values give LEFT_TO_RIGHT, never null.
        return LEFT_TO_RIGHT;
    }
}
