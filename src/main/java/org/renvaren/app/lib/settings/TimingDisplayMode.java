/*
 * Lists three modes, each with its string form. A static map from that string to the mode is built
 * once at class initialisation, and fromValue looks it up.
 */
package org.renvaren.app.lib.settings;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TimingDisplayMode {
    NEVER("never"),
    SHOW_ALWAYS("always"),
    SHOW_IF_NO_TIMING_INFO("if-no-timing-info");

    private String value;
    private static final Map<String, TimingDisplayMode> valuesByName = new HashMap<>();

    TimingDisplayMode(String display) {
        value = display;
    }

    static {
        for (TimingDisplayMode display : EnumSet.allOf(TimingDisplayMode.class))
            valuesByName.put(display.getValue(), display);
    }

    public String getValue() { return value; }

    /**
     * Returns null for null or unmatched input, e.g. "if-no-timing-info" gives
     * SHOW_IF_NO_TIMING_INFO and "always" gives SHOW_ALWAYS.
     */
    public static TimingDisplayMode fromValue(String name) {
        TimingDisplayMode displayMode = null;
        if (name != null)
            displayMode = valuesByName.get(name);
        return displayMode;
    }
}
