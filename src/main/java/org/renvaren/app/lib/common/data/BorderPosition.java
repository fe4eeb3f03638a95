package org.renvaren.app.lib.common.data;

/**
 * This enumerated type represents the place of a border image around the page.
 */
public enum BorderPosition {
    TOP_LEFT,
    TOP,
    TOP_RIGHT,
    LEFT,
    RIGHT,
    BOTTOM_LEFT,
    BOTTOM,
    BOTTOM_RIGHT;

    /**
     * Gets the position for a name such as "top-left", in any case.
     *
     * @param name position name
     * @return position; <code>null</code> if the name is not known
     */
    public static BorderPosition fromName(String name) {
        for (BorderPosition pos : values()) {
            // Underscores become hyphens before comparing, so "top-left" matches TOP_LEFT, but
            // "top_left" does not.
            if (pos.name().replace('_', '-').equalsIgnoreCase(name)) {
                return pos;
            }
        }
        return null;
    }
}
