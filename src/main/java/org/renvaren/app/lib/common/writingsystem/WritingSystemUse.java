package org.renvaren.app.lib.common.writingsystem;

/**
 * This enumerated type represents a use of a writing system in the app.
 */
public enum WritingSystemUse {
    VERNACULAR("vernacular"),
    GLOSS("gloss"),
    INTERFACE("interface");

    /**
     * The label is the text of the app definition, e.g. "gloss", not the constant's name.
     */
    private final String label;

    WritingSystemUse(String label) {
        this.label = label;
    }

    /**
     * Gets the label used for this use in the app definition.
     *
     * @return label, e.g. "vernacular"
     */
    public String getLabel() {
        return label;
    }
}
