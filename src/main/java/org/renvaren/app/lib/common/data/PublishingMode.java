package org.renvaren.app.lib.common.data;

/**
 * This enumerated type represents how the app is published.
 */
public enum PublishingMode {
    NONE,
    STORE,
    WEBSITE;

    /**
     * Gets the publishing mode for a name, in any case.
     *
     * @param name mode name
     * @return publishing mode; NONE if the name is not known
     */
    public static PublishingMode fromName(String name) {
        for (PublishingMode mode : values()) {
            if (mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        // Unknown or null names give NONE, the same value Options starts with.
        return NONE;
    }
}
