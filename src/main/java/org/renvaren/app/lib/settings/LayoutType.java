package org.renvaren.app.lib.settings;

/**
 * The role of a book collection in a layout.
 */
public enum LayoutType {
    MAIN("main");

    private final String value;

    LayoutType(String value) {
        this.value = value;
    }

    /**
     * Returns null for null or unknown names. Matching is exact and case-sensitive.
     */
    public static LayoutType parse(String name) {
        // Matching is exact; a null name matches nothing, so null is returned.
        for (LayoutType type : values())
            if (type.value.equals(name))
                return type;
        return null;
    }
}
