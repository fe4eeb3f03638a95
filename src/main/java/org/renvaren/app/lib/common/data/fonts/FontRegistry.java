package org.renvaren.app.lib.common.data.fonts;

import java.util.ArrayList;

import org.renvaren.app.lib.common.data.color.ColorItem;

/**
 * This class is a named registry of colour items, each holding a value per colour theme.
 */
public class FontRegistry extends ArrayList<ColorItem> {
    private final String name;

    /**
     * Constructs a new empty registry.
     *
     * @param name registry name, e.g. "main"
     */
    public FontRegistry(String name) {
        this.name = name;
    }

    /**
     * Finds the colour item with the given name.
     *
     * @param name colour name
     * @return the item; <code>null</code> if there is none
     */
    public ColorItem findColorItem(String name) {
        for (ColorItem item : this) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * A String argument picks this overload. An argument typed as Object goes to
     * ArrayList.contains instead, which compares whole ColorItem objects.
     */
    public boolean contains(String name) {
        return findColorItem(name) != null;
    }

    /**
     * Adds a new colour item with no values.
     *
     * @param name colour name
     * @return the new item
     */
    public ColorItem addColorItem(String name) {
        ColorItem item = new ColorItem(name);
        add(item);
        return item;
    }

    /**
     * Resolves a colour name for a theme, following names that point at other colour items until
     * a literal such as "#FFFFFF" is reached.
     *
     * @param colorName colour name
     * @param theme     theme name
     * @return the colour; the name itself if it is not a colour item of this registry
     */
    public String getColor(String colorName, String theme) {
        ColorItem item = findColorItem(colorName);
        if (item == null) {
            return colorName;
        }
        String value = item.getValue(theme);
        // Resolution stops at a "#" literal or at a value naming its own item; otherwise it
        // follows the chain, e.g. "Border" to "PrimaryColor" to "#336699".
        return (value.startsWith("#") || value.equals(colorName)) ? value : getColor(value, theme);
    }
}
