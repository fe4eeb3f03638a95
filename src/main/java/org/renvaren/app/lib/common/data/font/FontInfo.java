package org.renvaren.app.lib.common.data.font;

import java.util.LinkedHashMap;
import java.util.Map;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class represents one font file of the app: its key in the app definition, its family
 * name, file name and format, and declarations such as font-weight or font-features.
 */
public class FontInfo {
    private final String key;
    private String family;
    private String file;
    private String format;
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    /**
     * Constructs a new font whose family name is the key until one is set.
     *
     * @param key font key in the app definition
     */
    public FontInfo(String key) {
        this.key = key;
        // Starting with the key means getFamily returns null only if setName is given null.
        this.family = key;
    }

    public String getKey() {
        return key;
    }

    public String getFamily() {
        return family;
    }

    public void setName(String family) {
        this.family = family;
    }

    public String getFile() {
        return file;
    }

    public void setFileName(String file) {
        this.file = file;
    }

    public boolean hasFormat() {
        return StringUtil.isNotEmpty(format);
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void addDeclaration(String property, String value) {
        properties.put(property, value);
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Gets the value of a declaration.
     *
     * @param property property name
     * @return the value; empty if not declared
     */
    public String getAttribute(String property) {
        String value = properties.get(property);
        // An absent declaration reads as empty, so the helpers below never return null.
        return (value != null) ? value : "";
    }

    public boolean isBold() {
        // Only the exact, case-sensitive value "bold" counts; a numeric weight such as "700" does
        // not.
        return getAttribute("font-weight").equals("bold");
    }

    public String getFeatures() {
        return getAttribute("font-features");
    }

    public String getLanguage() {
        return getAttribute("font-language");
    }
}
