package org.renvaren.app.lib.common.users;

/**
 * This class represents a detail asked for when a user is added: its id, the name shown for it,
 * its input type, and whether it is required.
 */
public class UserField {
    private final String id;
    private String name;
    private String type;
    /**
     * A new field is optional, and its type stays null until set.
     */
    private boolean required = false;

    /**
     * Constructs a new optional field.
     *
     * @param id   field id
     * @param name name shown for the field
     */
    public UserField(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the HTML input type of the field.
     *
     * @return input type, e.g. "email"; "text" if none was set
     */
    public String getType() {
        // Because of this fallback, the add-user form always writes a type attribute, "text" by
        // default.
        return (type != null) ? type : "text";
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
