package org.renvaren.app.lib.common.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class represents a regular expression search-and-replace for a string.
 */
public class RegexReplacer {
    private String pattern; // regular expression search
    private String replacement; // replacement using user format
    private boolean enabled; // flag set if the replacer is enabled
    /**
     * The constructor argument is stored here under the default name. It is not the search
     * pattern.
     */
    private NamedValues values; // named values

    /**
     * Constructs a new regular expression replacer. A non-empty string is stored as the default
     * named value; the search pattern starts empty.
     *
     * @param pattern value stored under the default name
     */
    public RegexReplacer(String pattern) {
        values = new NamedValues();
        if (StringUtil.hasText(pattern)) {
            values.addValue(NamedValues.DEFAULT_NAME, pattern);
        }
        // The search pattern always starts empty, whatever was passed in. It must be set through
        // setPattern before replace has any effect.
        this.pattern = "";
        this.replacement = "";
        this.enabled = true;
    }

    /**
     * Applies the search pattern and replacement to the specified string and returns the result.
     *
     * @param value string to apply replacement to
     * @param flags regular expression flags to use
     * @return modified string
     */
    public String replace(String value, int flags) {
        // The enabled flag is not checked here; callers must check isEnabled themselves.
        try {
            // apply the regular expression pattern
            Pattern regEx = Pattern.compile(pattern, flags);
            Matcher re = regEx.matcher(value);
            // turn the user replacement to a regular expression replacement
            String regexRep = replacement
                    .replaceAll("\\\\(\\d)", "\\$$1")
                    .replaceAll("(?<!\\\\)\\\\n", "\n")
                    .replaceAll("(?<!\\\\)\\\\r", "\r")
                    .replaceAll("(?<!\\\\)\\\\t", "\t");
            // The remaining escapes are resolved by StringUtil.unescape after the conversions
            // above.
            regexRep = StringUtil.unescape(regexRep);
            value = re.replaceAll(regexRep);
        } catch (IllegalArgumentException | IndexOutOfBoundsException ignore) {
            // if there is an error with the pattern or a group of the replacement, don't replace anything
        }
        // When the pattern or the replacement is invalid, the input is returned unchanged.
        return value;
    }

    /**
     * Sets the regular expression pattern to use for a search match.
     *
     * @param pattern regular expression pattern
     */
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Sets the regular pattern for the replacement.
     *
     * @param replacement replacement pattern (regular expression)
     */
    public void setReplacement(String replacement) {
        this.replacement = replacement;
    }

    /**
     * Sets whether the replacer is enabled.
     *
     * @param enabled <code>true</code> if the replacer is enabled; otherwise <code>false</code>
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Determines if the replacer is enabled.
     *
     * @return <code>true</code> if the pattern is enabled; otherwise <code>false</code>
     */
    public boolean isEnabled() {
        return enabled;
    }
}
