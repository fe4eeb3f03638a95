package org.renvaren.app.lib.common.data.style;

/**
 * This class represents one CSS declaration: a property and its value.
 */
public class CssDeclaration {
    /**
     * Both fields can be changed after construction and are not checked, so null or empty values
     * are kept as given.
     */
    private String property;
    private String value;

    /**
     * Constructs a new declaration.
     *
     * @param property property name
     * @param value    property value
     */
    public CssDeclaration(String property, String value) {
        this.property = property;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
