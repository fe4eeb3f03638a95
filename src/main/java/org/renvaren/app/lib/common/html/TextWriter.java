package org.renvaren.app.lib.common.html;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class formats text. It keeps text in a string builder object and
 * allows the client to append text. It also allows indented content to be appended.
 */
public class TextWriter {
    /** the indent spaces */
    private static int indentWidth = 2;

    /** The string into which the text is placed */
    private StringBuilder buffer = null;

    /** flag indicating whether or not lines should be indented */
    private boolean indenting = true;
    
    /**
     * constructor
     */
    public TextWriter() {
        this.buffer = new StringBuilder();
        buffer.setLength(0);
    }
    
    /**
     * Clear the text.
     */
    protected void clear( ) {
        this.buffer.setLength(0);
    }
    
    /**
     * Append a line of indented text.
     *
     * @param level The indenting level (0 = no indent)
     * @param line The line to append
     */
    protected void appendIndented(int level, String line) {
    	if (this.indenting && (level > 0)) {
		    String sIndent = String.format("%" + (indentWidth * level) + "s", ""); //$NON-NLS-1$ //$NON-NLS-2$
		    // The indent is indentWidth spaces per level, e.g. level 3 gives "%6s", six spaces.
		    // The level > 0 check also keeps a zero or negative width out of the format string.
		    this.buffer.append(sIndent).append(line).append("\r\n"); //$NON-NLS-1$
    	} else {
    		// Lines always end in CRLF, whatever the platform separator.
    		this.buffer.append(line).append("\r\n"); //$NON-NLS-1$
    	}
    }
    
    /**
     * Append a line of non-indented text.
     *
     * @param line The line to append
     */
    protected void appendLine(String line) {
    	this.buffer.append(line).append("\r\n"); //$NON-NLS-1$
    }

    /**
     * Get the string representing the current text.
     *
     * @return The current text content.
     */
    protected String getText( ) 	{
        return this.buffer.toString();
    }
    
    /**
     * Escapes the text.
     *
     * @param value The string to escape
     * @return The escaped string
     */
    protected String escapeText(String value) {
        return StringUtil.escapeText(value);
    }
}
