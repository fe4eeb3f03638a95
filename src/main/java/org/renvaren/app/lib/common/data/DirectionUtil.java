package org.renvaren.app.lib.common.data;

/**
 * This enumerated type represents the direction of text.
 */
public enum DirectionUtil {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT;

    /**
     * Gets the direction for a value: only "RTL", in any case, means right to left.
     *
     * @param value direction value such as "RTL" or "LTR"
     * @return text direction
     */
    public static DirectionUtil parse(String value) {
        // Calling equalsIgnoreCase on the constant keeps null harmless; null, "" and "ltr" all
        // give LEFT_TO_RIGHT.
        return "RTL".equalsIgnoreCase(value) ? RIGHT_TO_LEFT : LEFT_TO_RIGHT;
    }
}
