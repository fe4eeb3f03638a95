package org.renvaren.app.lib.common.data;

/**
 * This class represents a value with a name, such as a text in one language.
 */
public class NameValue {
    /**
     * The name is fixed after construction and only the value can change, so lookups by name stay
     * valid.
     */
    private final String name;
    private String value;

    /**
     * Constructs a new named value.
     *
     * @param name  name of the value
     * @param value initial value
     */
    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
