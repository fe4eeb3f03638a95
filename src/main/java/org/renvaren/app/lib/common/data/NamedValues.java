package org.renvaren.app.lib.common.data;

import java.util.ArrayList;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class is a collection of named-value pairs. Each pair in the list can be
 * referenced by its sequential index or by the name for the pair.
 */
public class NamedValues extends ArrayList<NameValue> {
    /**
     * This field is public and not final, so any code can change the shared default name.
     */
    public static String DEFAULT_NAME = "default"; // name used as default when only one value is used

    /**
     * Gets the value with the specified name.
     *
     * @param targetName name of the target value to get
     * @return value with that name; <code>null</code> if not found
     */
    public String getValue(String targetName) {
        // The lookup is case-sensitive and returns the first matching name. Duplicates can exist
        // through addValue.
        NameValue attr = findByName(targetName);
        if (attr != null)
            return attr.getValue();
        return null;
    }

    /**
     * Adds a new attribute entry.
     *
     * @param name  attribute name
     * @param value attribute value
     * @return new attribute
     */
    public NameValue addValue(String name, String value) {
        // This adds without checking for an existing name, so duplicates are possible. Use
        // setValue to replace instead.
        NameValue item = new NameValue(name, value);
        add(item);
        return item;
    }

    /**
     * Determines if a value has been defined for any item in the list.
     *
     * @return <code>true</code> if a parameter value is defined; otherwise <code>false</code>
     */
    public boolean hasValue() {
        // Only a value with text counts; null or empty values are skipped.
        for (NameValue item : this) {
            if (StringUtil.hasText(item.getValue()))
                return true;
        }
        return false;
    }

    /**
     * Gets the first defined item in the list.
     *
     * @return value of the first defined item; empty string if none
     */
    public String getFirstValue() {
        // Returns the first value with text in list order, or "" when there is none, never null.
        String value = "";
        for (NameValue item : this) {
            if (StringUtil.hasText(item.getValue())) {
                value = item.getValue();
                break;
            }
        }
        return value;
    }

    /**
     * Finds a name-value object with the specified name.
     *
     * @param targetName name to find
     * @return name-value object with the specified name; <code>null</code> if not found
     */
    public NameValue findByName(String targetName) {
        for (NameValue item : this) {
            // An entry whose name is null will throw here, as will a null target name when it is
            // compared.
            if (item.getName().equals(targetName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Sets the value of the specified named parameter.
     *
     * @param attrName name of the value attribute to change
     * @param value    new attribute value
     * @return attribute with updated value
     */
    public NameValue setValue(String attrName, String value) {
        NameValue item = findByName(attrName);
        // This is an upsert. A missing name is appended, and an existing one is updated in place
        // at its current index.
        if (item == null) {
            return addValue(attrName, value);
        } else {
            item.setValue(value);
            return item;
        }
    }

    /**
     * Finds the named value, adding it with the specified value if absent. An existing value is
     * kept.
     *
     * @param name  name of the value
     * @param value value for a new entry
     * @return existing or new named value
     */
    public NameValue findOrAddSetting(String name, String value) {
        NameValue item = findByName(name);
        return (item != null) ? item : addValue(name, value);
    }

    /**
     * Gets the default value
     *
     * @return default value to use; empty string if list empty
     */
    public String getDefaultValue() {
        // The "default" is simply the first entry by position, not the entry named DEFAULT_NAME.
        // It can be null if that entry's value is null.
        if (size() > 0)
            return get(0).getValue();
        return "";
    }

    /**
     * Determines if the list contains the specified name.
     *
     * @param targetName name of the value to search for
     * @return <code>true</code> if name is found; otherwise <code>false</code>
     */
    public boolean containsName(String targetName) {
        return (findByName(targetName) != null);
    }

    /**
     * Determines if the values in this list are equal to the values in another list. The two
     * lists must have the same set of named items and values.
     *
     * @param other named values to compare to
     * @return <code>true</code> of the other named values are the same as this set; otherwise <code>false</code>
     */
    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object other) {
        // Order is ignored, but sizes must match. Duplicate names can make unequal lists compare
        // equal, because findByName only returns the first match.
        boolean matched = false;
        if (other instanceof NamedValues) {
            matched = (((NamedValues) other).size() == size());
            if (matched)
                for (NameValue item : this) {
                    NameValue otherItem = ((NamedValues) other).findByName(item.getName());
                    // A null value in this list's item will throw here.
                    if ((otherItem == null) || !item.getValue().equals(otherItem.getValue())) {
                        matched = false;
                    }
                }
        }
        return matched;
    }

    @Override
    public int hashCode() {
        // Equal lists have the same size, whatever their order.
        return size();
    }
}
