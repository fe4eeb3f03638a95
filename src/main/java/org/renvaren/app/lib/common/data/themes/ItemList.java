package org.renvaren.app.lib.common.data.themes;

import java.util.ArrayList;

/**
 * This class is a list of colour themes.
 */
public class ItemList extends ArrayList<Item> {
    /**
     * Finds the theme with the given name.
     *
     * @param name theme name
     * @return the theme; <code>null</code> if there is none
     */
    public Item findColorTheme(String name) {
        for (Item item : this) {
            // If names are duplicated, the first theme in the list is returned.
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }
}
