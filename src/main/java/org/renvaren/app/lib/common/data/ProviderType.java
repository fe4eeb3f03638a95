package org.renvaren.app.lib.common.data;

/**
 * This enumerated type represents the kind of an analytics provider.
 */
public enum ProviderType {
    FIREBASE,
    FCBH_DIGEST;

    /**
     * Gets the provider type for a name such as "firebase" or "fcbh-digest", in any case.
     *
     * @param name type name
     * @return provider type; <code>null</code> if the name is not known
     */
    public static ProviderType fromName(String name) {
        for (ProviderType type : values()) {
            // Both sides map underscores to hyphens, so "fcbh_digest" and "FCBH-DIGEST" both
            // match; a null name throws NullPointerException.
            if (type.name().replace('_', '-').equalsIgnoreCase(name.replace('_', '-'))) {
                return type;
            }
        }
        return null;
    }
}
