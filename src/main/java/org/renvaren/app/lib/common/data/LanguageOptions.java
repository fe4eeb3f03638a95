package org.renvaren.app.lib.common.data;

import java.util.ArrayList;

/**
 * This class is the set of named image page lists, such as "launcher" or "splash".
 */
public class LanguageOptions extends ArrayList<PageList> {
    /**
     * Adds an empty page list with the specified name.
     *
     * @param name page list name
     */
    public void addPageList(String name) {
        // Duplicate names are not checked, and findPageList returns only the first list with a
        // given name.
        add(new PageList(name));
    }

    /**
     * Finds the page list with the specified name.
     *
     * @param name page list name
     * @return page list; <code>null</code> if not found
     */
    public PageList findPageList(String name) {
        for (PageList list : this) {
            // The name must match exactly, including case.
            if (list.getName().equals(name)) {
                return list;
            }
        }
        return null;
    }
}
