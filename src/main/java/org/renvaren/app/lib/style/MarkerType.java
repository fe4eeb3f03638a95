package org.renvaren.app.lib.style;

/**
 * The flags a text marker can have; a marker's flags are an EnumSet of these.
 */
public enum MarkerType {
    /**
     * These names must match the flag words in MarkerSet.DEFAULTS exactly.
     */
    CHARACTER_STYLING,
    INLINE,
    PARAGRAPH,
    COMMENT,
    INTRODUCTION,
    BOOK_HEADER,
    MAJOR_TITLE
}
