package org.renvaren.app.lib.common.data.css;

import java.util.LinkedHashMap;
import java.util.Map;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class holds CSS declarations as property names and values, in the order they were given.
 */
public class CssProperties extends LinkedHashMap<String, String> {
    /**
     * Constructs a new set of properties that holds a copy of the given properties.
     *
     * @param properties properties to copy
     */
    public CssProperties(Map<String, String> properties) {
        super(properties);
    }

    /**
     * Constructs a new set of properties from CSS text such as an inline style attribute, for
     * example "color: red; margin: 0". Parts without a colon are ignored.
     *
     * @param cssText declarations separated by semicolons
     */
    public CssProperties(String cssText) {
        for (String declaration : cssText.split(";")) {
            int colon = declaration.indexOf(':');
            // The check colon > 0 also drops a part that starts with a colon, since it has no
            // name. Only the first colon splits, so "background: url(a:b)" keeps "url(a:b)" as its
            // value.
            if (colon > 0) {
                // A repeated name replaces the value but keeps its first position, as in any
                // LinkedHashMap.
                put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
            }
        }
    }

    /**
     * Formats the properties as declarations, e.g. "color: red; margin: 0;". A property with an
     * empty value is left out.
     *
     * @param mode line mode
     * @return the declarations; empty if there are none
     */
    public String format(CssLineMode mode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : entrySet()) {
            if (StringUtil.isEmpty(entry.getValue())) {
                continue;
            }
            // The separator is written only between kept entries, so a skipped empty value leaves
            // no doubled separator.
            if (sb.length() > 0) {
                sb.append(mode.getSeparator());
            }
            sb.append(mode.getIndent()).append(entry.getKey()).append(": ").append(entry.getValue()).append(';');
        }
        return sb.toString();
    }
}
