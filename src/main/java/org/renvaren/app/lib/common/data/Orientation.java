package org.renvaren.app.lib.common.data;

/**
 * This enumerated type represents the screen orientation that a border image is for.
 */
public enum Orientation {
    PORTRAIT,
    LANDSCAPE;

    /**
     * Gets the orientation for a name such as "portrait", in any case.
     *
     * @param name orientation name
     * @return orientation; <code>null</code> if the name is not known
     */
    public static Orientation fromName(String name) {
        for (Orientation orient : values()) {
            if (orient.name().equalsIgnoreCase(name)) {
                return orient;
            }
        }
        // Unlike DeviceType and PublishingMode, an unknown name gives null here, so callers must
        // check for it.
        return null;
    }
}
