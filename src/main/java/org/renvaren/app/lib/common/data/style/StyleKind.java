package org.renvaren.app.lib.common.data.style;

/**
 * This enumerated type represents the kind of a style: a character style, a paragraph style, or
 * any other kind.
 */
public enum StyleKind {
    CHARACTER_STYLE,
    PARAGRAPH_STYLE,
    OTHER;

    /**
     * Gets the style kind for a type name such as "character" or "paragraph", in any case.
     *
     * @param name type name
     * @return style kind; OTHER if the name is not known
     */
    public static StyleKind fromName(String name) {
        for (StyleKind kind : values()) {
            // "_STYLE" is added before comparing, so "Paragraph" matches PARAGRAPH_STYLE, while
            // "other" and null match nothing and give OTHER.
            if (kind.name().equalsIgnoreCase(name + "_STYLE")) {
                return kind;
            }
        }
        return OTHER;
    }
}
