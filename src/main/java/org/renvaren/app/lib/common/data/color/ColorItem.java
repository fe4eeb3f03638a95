package org.renvaren.app.lib.common.data.color;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.data.themes.Item;

/**
 * This class represents a named colour with a value for each colour theme.
 */
public class ColorItem {
    private final String name;
    private final List<ColorMapping> mappings = new ArrayList<ColorMapping>();

    /**
     * Constructs a new colour item with no values.
     *
     * @param name colour name, e.g. "PrimaryColor"
     */
    public ColorItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<ColorMapping> getMappings() {
        return mappings;
    }

    /**
     * Sets the value for a theme, replacing an earlier one.
     *
     * @param theme theme name
     * @param value colour literal or colour name
     */
    public void addMapping(String theme, String value) {
        for (ColorMapping mapping : mappings) {
            // Themes compare exactly, case included, so each theme appears at most once in the
            // list.
            if (mapping.theme.equals(theme)) {
                mapping.value = value;
                return;
            }
        }
        mappings.add(new ColorMapping(theme, value));
    }

    /**
     * Gets the value for a theme. A theme with no value of its own gets that of the default theme.
     *
     * @param theme theme name
     * @return colour literal or colour name; empty if there is no value
     */
    public String getValue(String theme) {
        String fallback = "";
        for (ColorMapping mapping : mappings) {
            // An exact match wins even if the default theme's entry comes earlier in the list.
            if (mapping.theme.equals(theme)) {
                return mapping.value;
            }
            if (mapping.theme.equals(Item.DEFAULT_THEME)) {
                fallback = mapping.value;
            }
        }
        // The result is empty when neither the theme nor the default theme has a value.
        return fallback;
    }

    /**
     * Replaces the values with copies of those of another item.
     *
     * @param other item to copy
     */
    public void copyFrom(ColorItem other) {
        mappings.clear();
        for (ColorMapping mapping : other.mappings) {
            // addMapping builds new ColorMapping objects, so the two items share no mappings
            // afterwards.
            addMapping(mapping.theme, mapping.value);
        }
    }
}
