package org.renvaren.app.lib.common.data;

import java.util.ArrayList;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class is a list of entries.
 */
public class EntryList extends ArrayList<Entry> {

    /**
     * Gets the value of the first entry in the list.
     *
     * @return value of the first entry; empty string if none defined
     */
    public String getFirstValue() {
        String value = "";
        // Returns the first entry's value whether or not it is selected.
        if (size() > 0) {
            value = get(0).getValue();
        }
        return value;
    }

    /**
     * Adds a new entry with the specified value.
     *
     * @param value entry value
     * @return new entry
     */
    public Entry addEntry(String value) {
        Entry entry = new Entry(value);
        add(entry);
        return entry;
    }

    /**
     * Adds a new entry with the specified type. The entry value will be a generated string
     * based on the entry type.
     *
     * @param type entry type
     * @return new entry
     */
    public Entry addEntryOfType(EntryType type) {
        // The value is built before the entry is added, so the new entry is not counted. For
        // example, with two entries of this type already present, the value is prefix + "3".
        String value = createValue(type);
        Entry entry = new Entry(value);
        entry.setType(type);
        add(entry);
        return entry;
    }

    /**
     * Gets the value of the primary entry for the list. The primary entry is the one that is
     * selected. If there is no selected entry, the first entry is used as a default.
     *
     * @return primary entry value
     */
    public String getPrimaryValue() {
        Entry primary = findSelected();
        if (primary != null) {
            return primary.getValue();
        } else {
            // When nothing is selected, this uses the first entry. If the list is empty, it
            // returns "".
            return getFirstValue();
        }
    }

    /**
     * Creates a new value for the specified entry type.
     *
     * @param type entry type
     * @return new entry value with the type prefix based on the next index
     */
    public String createValue(EntryType type) {
        // Numbering comes from a count, not a maximum. After an entry is removed, a later value
        // can repeat an existing one.
        return type.getPrefix() + Integer.toString(countOfType(type) + 1);
    }

    /**
     * Finds the entry having the specified value.
     *
     * @param targetValue entry value to match
     * @return matching entry; <code>null</code> if not found
     */
    public Entry findEntry(String targetValue) {
        // An empty or null target always returns null. The comparison is case-sensitive and the
        // first match wins.
        if (StringUtil.hasText(targetValue)) {
            for (Entry item : this) {
                if (item.getValue().equals(targetValue)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Finds the entry having the specified value, adding it if absent.
     *
     * @param value entry value
     * @return existing or new entry
     */
    public Entry getOrAddEntry(String value) {
        Entry entry = findEntry(value);
        return (entry != null) ? entry : addEntry(value);
    }

    /**
     * Counts the number of entries of the specified type.
     *
     * @param type type of the entries to count
     * @return number of entries of the target type
     */
    public int countOfType(EntryType type) {
        int count = 0;
        for (Entry item : this) {
            if (item.getType() == type) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Finds the selected entry in the list, if there is one.
     *
     * @return selected entry; <code>null</code> if no selected entry defined
     */
    public Entry findSelected() {
        // Only the first selected entry is returned, even if several are flagged.
        for (Entry item : this) {
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Determine if there is a downloadable entry in the list.
     *
     * @return <code>true</code> if there is a downloadable entry in the list; otherwise <code>false</code>
     */
    public boolean hasDownloadable() {
        for (Entry item : this) {
            // Both DOWNLOAD and FCBH entries count as downloadable.
            if ((item.getType() == EntryType.DOWNLOAD) || (item.getType() == EntryType.FCBH)) {
                return true;
            }
        }
        return false;
    }
}
