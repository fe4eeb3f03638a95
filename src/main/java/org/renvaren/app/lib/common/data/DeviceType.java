package org.renvaren.app.lib.common.data;

/**
 * This enumerated type represents which devices the app may run on: any device, or only the
 * devices listed in the app definition.
 */
public enum DeviceType {
    ANY_DEVICE,
    LISTED_DEVICES;

    /**
     * Gets the device type for a security mode such as "any-device" or "listed-devices".
     *
     * @param mode security mode, in any case
     * @return device type; ANY_DEVICE if the mode is not known
     */
    public static DeviceType fromName(String mode) {
        for (DeviceType type : values()) {
            // "listed-devices" in any case maps to LISTED_DEVICES, because underscores in the name
            // become hyphens.
            if (type.name().replace('_', '-').equalsIgnoreCase(mode)) {
                return type;
            }
        }
        // An unknown or null mode gives ANY_DEVICE, never null.
        return ANY_DEVICE;
    }
}
