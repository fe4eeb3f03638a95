package org.renvaren.app.lib.common.data;

/**
 * This enumerated type represents the kind of an audio source entry. Each type has a one-letter
 * code, used as the prefix of generated entry values and as the first character of a category.
 */
public enum EntryType {
    /**
     * NONE has an empty prefix, so fromCode skips it; otherwise an empty code would match it.
     */
    NONE(""),
    ASSETS("A"),
    FOLDER("F"),
    DOWNLOAD("D"),
    FCBH("B");

    private final String prefix;

    EntryType(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Gets the prefix of generated entry values, such as "D" for "D1".
     *
     * @return one-letter code; empty for NONE
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Gets the entry type for a name such as "download", in any case.
     *
     * @param name type name
     * @return entry type; NONE if the name is not known
     */
    public static EntryType fromName(String name) {
        for (EntryType type : values()) {
            // Only the constant name matches: "fcbh" gives FCBH, but the code "B" does not.
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return NONE;
    }

    /**
     * Gets the entry type for a one-letter code.
     *
     * @param code code such as "D"
     * @return entry type; NONE if the code is not known
     */
    public static EntryType fromCode(String code) {
        for (EntryType type : values()) {
            // Codes compare in any case, so "d" gives DOWNLOAD, and an empty or unknown code gives
            // NONE.
            if (type != NONE && type.prefix.equalsIgnoreCase(code)) {
                return type;
            }
        }
        return NONE;
    }
}
