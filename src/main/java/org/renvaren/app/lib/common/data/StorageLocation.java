package org.renvaren.app.lib.common.data;

/**
 * This enumerated type represents where the app is installed, as in the Android manifest's
 * installLocation ("auto", "internalOnly", "preferExternal").
 */
public enum StorageLocation {
    AUTO,
    INTERNAL_ONLY,
    PREFER_EXTERNAL;

    /**
     * Gets the location for a name such as "preferExternal" or "prefer-external", in any case.
     *
     * @param name location name
     * @return install location; PREFER_EXTERNAL if the name is not known
     */
    public static StorageLocation fromName(String name) {
        // Hyphens and underscores are dropped on both sides, so "prefer-external",
        // "prefer_external" and "PREFEREXTERNAL" all match PREFER_EXTERNAL. A null name throws.
        String key = name.replace("-", "").replace("_", "");
        for (StorageLocation loc : values()) {
            if (loc.name().replace("_", "").equalsIgnoreCase(key)) {
                return loc;
            }
        }
        return PREFER_EXTERNAL;
    }
}
