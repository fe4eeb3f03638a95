package org.renvaren.app.lib.common.data;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class represents a setting value, which includes a key and a value.
 * The value can be set as boolean, int, float, or string. The saved value
 * is always a string.
 */
public class KeyValue {
    private String key; // unique name for the setting
    private String value; // value of the setting

    /**
     * Constructs a new keyed value that is initialized with the specified key and value.
     *
     * @param key   key to uniquely identify the setting item
     * @param value initial value of the setting as a string
     */
    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Gets the key for the item.
     *
     * @return key for this item
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the value for the item. It is saved as a floating point string.
     *
     * @param newValue new value for the item
     */
    public void setValue(float newValue) {
        // Stored using Float's string form, so 2 becomes "2.0", which getInt then reads as 0.
        value = String.valueOf(newValue);
    }

    /**
     * Sets the value for the item. It is saved as an integer string.
     *
     * @param newValue new value for the item
     */
    public void setValue(int newValue) {
        value = Integer.toString(newValue);
    }

    /**
     * Sets the value for the item. It is saved as a string.
     *
     * @param newValue new value for the item
     */
    public void setValue(String newValue) {
        this.value = newValue;
    }

    /**
     * Sets the value for the item. It is saved as a boolean string ("true" or "false").
     *
     * @param newValue new value for the item
     */
    public void setValue(boolean newValue) {
        this.value = newValue ? "true" : "false";
    }

    /**
     * Gets the value for the setting item.
     *
     * @return item value
     */
    public String getValue() {
        return value;
    }

    /**
     * Gets the setting as a boolean value.
     *
     * @return <code>true</code> if setting is "true"; otherwise <code>false</code>
     */
    public boolean isTrue() {
        // A null value throws here. Any text other than "true", in any case, reads as false.
        return value.equalsIgnoreCase("true");
    }

    /**
     * Gets the setting as an integer value.
     *
     * @return integer represented by the setting; 0 if not a valid integer
     */
    public int getInt() {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignore) {
            // Non-integers, including "2.0" and null, give 0, so a stored 0 cannot be told apart
            // from bad input.
            return 0;
        }
    }

    /**
     * Gets the setting as a floating point value.
     *
     * @return float represented by the setting; 0 if not defined or not valid
     */
    public float getFloat() {
        float result = 0;
        // A null or empty value gives 0 without attempting to parse.
        if (StringUtil.hasText(value)) {
            try {
                result = Float.parseFloat(value);
            } catch (NumberFormatException ignore) {
                // ignore
            }
        }
        return result;
    }
}
