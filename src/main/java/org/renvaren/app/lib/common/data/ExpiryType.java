package org.renvaren.app.lib.common.data;

/**
 * This enumerated type represents how the expiry of the app is given: a fixed date, or a number
 * of days.
 */
public enum ExpiryType {
    DATE,
    DAYS;

    /**
     * Gets the expiry type for a name, in any case.
     *
     * @param name type name ("date" or "days"); may be null
     * @return expiry type; DATE if the name is absent or not known
     */
    public static ExpiryType fromName(String name) {
        // Anything but "days" in any case gives DATE, including null, because
        // equalsIgnoreCase(null) is false.
        return DAYS.name().equalsIgnoreCase(name) ? DAYS : DATE;
    }
}
