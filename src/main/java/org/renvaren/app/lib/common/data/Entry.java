package org.renvaren.app.lib.common.data;

/**
 * This class represents an audio source entry. The value identifies the entry within its list
 * and is used as the category of the media that comes from it.
 */
public class Entry {
    /**
     * There is no setter for the value, because it also serves as the media category of the entry.
     */
    private String value; // identifying value, such as "D1"
    /**
     * The type starts as NONE, whose prefix is empty, until a type is set.
     */
    private EntryType type = EntryType.NONE; // kind of source
    private boolean selected; // default source of the list
    private String name; // display name
    private String folder; // folder name, per book
    private String address; // base URL or path of a download
    private String key; // access key of the source
    private String damId; // FCBH DAM ID

    /**
     * Constructs a new entry with the specified value.
     *
     * @param value identifying value
     */
    public Entry(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public EntryType getType() {
        return type;
    }

    public void setType(EntryType type) {
        this.type = type;
    }

    /**
     * Determines if this is the default (selected) entry of its list.
     */
    public boolean isSelected() {
        // This is the flag that setDefault writes; the names differ but the field is the same.
        return selected;
    }

    /**
     * Only this entry changes; nothing here clears the flag on the other entries of the list.
     */
    public void setDefault(boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * Gets the name of the folder that holds the files of the source.
     *
     * @return folder name
     */
    public String getFolder() {
        return folder;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Gets the base URL or path that files of the source are fetched from.
     *
     * @return address of the source
     */
    public String getAddress() {
        return address;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDamId(String damId) {
        this.damId = damId;
    }
}
