/*
 * Lists five caller styles, each with its string form. A map from string to constant is filled
 * once when the enum class initialises, so fromValue is a single lookup.
 */
package org.renvaren.app.lib.settings;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CallerStyle {
    DEFAULT("default"),
    ABC("abc"),
    CUSTOM_SYMBOL("custom-symbol"),
    CUSTOM_SEQUENCE("custom-sequence"),
    CUSTOM_IMAGE("custom-image");

    private String value;
    private static final Map<String, CallerStyle> valuesByName = new HashMap<>();

    CallerStyle(String caller) {
        value = caller;
    }

    static {
        for (CallerStyle caller : EnumSet.allOf(CallerStyle.class))
            valuesByName.put(caller.getValue(), caller);
    }

    public String getValue() { return value; }

    /**
     * Returns null for null or an unknown string, e.g. "abc" gives ABC and "ABC" gives null.
     */
    public static CallerStyle fromValue(String name) {
        CallerStyle style = null;
        if (name != null)
            style = valuesByName.get(name);
        return style;
    }
}
