package org.renvaren.app.lib.common.data;

import java.util.ArrayList;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class is an ordered list of keyed settings. Keys are unique and case-sensitive.
 */
public class Config extends ArrayList<KeyValue> {
    /**
     * Finds the entry with the specified key.
     *
     * @param key key of the entry
     * @return entry with that key; <code>null</code> if not found
     */
    public KeyValue findEntry(String key) {
        for (KeyValue entry : this) {
            // Keys compare with equals, so "Name" and "name" are different entries. If a duplicate
            // key was added through the list methods, the first one wins.
            if (entry.getKey().equals(key)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Gets the entry with the specified key, adding it with the default value if absent.
     *
     * @param key          key of the entry
     * @param defaultValue value for a new entry
     * @return existing or new entry
     */
    public KeyValue getEntry(String key, String defaultValue) {
        KeyValue entry = findEntry(key);
        if (entry == null) {
            entry = new KeyValue(key, defaultValue);
            // New entries go at the end, so the list keeps its insertion order.
            add(entry);
        }
        return entry;
    }

    /**
     * Gets the value for the specified key.
     *
     * @param key key of the entry
     * @return value; <code>null</code> if the key is absent
     */
    public String getValue(String key) {
        KeyValue entry = findEntry(key);
        return (entry != null) ? entry.getValue() : null;
    }

    /**
     * Gets the value for the specified key as text.
     *
     * @param key key of the entry
     * @return value; empty string if the key is absent or has no value
     */
    public String getString(String key) {
        String value = getValue(key);
        return (value != null) ? value : "";
    }

    public boolean hasKey(String key) {
        return findEntry(key) != null;
    }

    /**
     * Determines if the key is present with a non-empty value.
     */
    public boolean hasValue(String key) {
        // An entry whose value is empty counts for hasKey but not for hasValue.
        return StringUtil.hasText(getValue(key));
    }

    /**
     * Sets the value for the key, adding an entry if the key is absent.
     *
     * @param key   key of the entry
     * @param value new value
     */
    public void setValue(String key, String value) {
        // A new key is created with this value and then set again; for an existing key, only the
        // setValue call changes it.
        getEntry(key, value).setValue(value);
    }

    public void setValue(String key, boolean value) {
        // A new key starts as "" and then takes the boolean through the entry's own setter.
        getEntry(key, "").setValue(value);
    }

    /**
     * Gets the value as an integer.
     *
     * @return integer value; 0 if absent or not a valid integer
     */
    public int getInt(String key) {
        KeyValue entry = findEntry(key);
        // An absent key gives 0, the same as a stored zero, so callers cannot tell the two apart
        // from this result.
        return (entry != null) ? entry.getInt() : 0;
    }

    /**
     * Gets the value as a floating point number.
     *
     * @return number value; 0 if absent or not valid
     */
    public float getFloat(String key) {
        KeyValue entry = findEntry(key);
        return (entry != null) ? entry.getFloat() : 0;
    }

    /**
     * Gets the value as a boolean.
     *
     * @return <code>true</code> if the value is "true" in any case; otherwise <code>false</code>
     */
    public boolean getBoolean(String key) {
        // Boolean.parseBoolean(null) is false, so an absent key reads as false; "yes" and "1" also
        // read as false.
        return Boolean.parseBoolean(getValue(key));
    }
}
