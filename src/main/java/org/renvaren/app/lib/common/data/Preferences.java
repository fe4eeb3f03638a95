package org.renvaren.app.lib.common.data;

import java.util.HashMap;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class provides an object that is used to hold named preferences. The values
 * can be one of the following types: boolean, int, or String.
 * <ul>
 * <li>boolean - stored as either "true" or "false".</li>
 * <li>int - stored as a decimal string.</li>
 * <li>String - stored as text.</li>
 * </ul>
 * <p>
 * A call to putInt would store the int property as string. getInt would use a default
 * value of any int property that has not been stored.
 * </p>
 */
public class Preferences extends HashMap<String, String> {
    /**
     * Gets the int property for the given key
     * or the default value
     * if no property exists for the key.
     *
     * @param key          integer property key
     * @param defaultValue default integer value
     * @return value for the property or the default
     */
    public int getInt(String key, int defaultValue) {
        // An empty or missing value falls back to the default. A value that is not a number throws
        // NumberFormatException.
        String value = get(key);
        if (StringUtil.hasText(value)) {
            return Integer.parseInt(value);
        }
        return defaultValue;
    }

    /**
     * Gets the String property for the given key
     * or the default value if no property exists for the key.
     *
     * @param key          string property key
     * @param defaultValue default string value
     * @return value for the property or the default
     */
    public String getString(String key, String defaultValue) {
        String value = get(key);
        // Unlike getInt and getBoolean, an empty string is returned as it is. Only a missing key,
        // or a stored null, uses the default.
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Gets the boolean property for the given key
     * or the default value if no property exists for the key.
     *
     * @param key          boolean property key
     * @param defaultValue default boolean value
     * @return value for the property or the default
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = get(key);
        if (StringUtil.hasText(value)) {
            // The match is case-sensitive, so a stored "TRUE" reads as false, not as the default.
            return (value.equals("true"));
        }
        return defaultValue;
    }

    /**
     * Puts an int property for the given key. The value is stored
     * as a decimal string.
     *
     * @param key   integer key
     * @param value integer value
     */
    public void putInt(String key, int value) {
        put(key, Integer.toString(value));
    }

    /**
     * Puts a String property for the given key.
     *
     * @param key   string key
     * @param value string value
     */
    public void putString(String key, String value) {
        put(key, value);
    }

    /**
     * Puts a boolean property for the given key.
     *
     * @param key   boolean key
     * @param value boolean value
     */
    public void putBoolean(String key, boolean value) {
        // The stored text comes from StringUtil.booleanToString. getBoolean only accepts exactly
        // "true".
        put(key, StringUtil.booleanToString(value));
    }
}
