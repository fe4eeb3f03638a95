package org.renvaren.app.lib.common.data.css;

/**
 * This enumerated type gives the layout of formatted CSS declarations: all on one line, or one
 * indented declaration per line.
 */
public enum CssLineMode {
    /**
     * For a rule with one declaration this gives "body { color: red; }" on one line, or "body {\n
     * color: red;\n}" in multi-line mode.
     */
    SINGLE_LINE("", " "),
    MULTI_LINE("    ", "\n");

    private final String indent;
    private final String separator;

    CssLineMode(String indent, String separator) {
        this.indent = indent;
        this.separator = separator;
    }

    /**
     * Gets the text written before each declaration.
     *
     * @return indent text
     */
    public String getIndent() {
        return indent;
    }

    /**
     * Gets the text written between declarations and around the declaration block of a rule.
     *
     * @return separator text
     */
    public String getSeparator() {
        return separator;
    }
}
