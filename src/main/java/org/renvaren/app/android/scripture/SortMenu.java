package org.renvaren.app.android.scripture;

/**
 * The lists whose sort order a sort menu chooses.
 */
public enum SortMenu {
    /**
     * Reordering these constants changes their ordinal values.
     */
    ANNOTATION_BOOKMARKS,
    ANNOTATION_NOTES,
    ANNOTATION_HIGHLIGHTS
}
