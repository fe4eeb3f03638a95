package org.renvaren.app.lib.common.data.css;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.renvaren.app.lib.common.data.fonts.FontRegistry;
import org.renvaren.app.lib.common.data.style.CssDeclaration;
import org.renvaren.app.lib.common.data.style.StyleKind;
import org.renvaren.app.lib.common.data.styles.SettingScope;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class represents a CSS rule: a selector with its declarations, in the order they were
 * set. A rule with an empty selector is a heading that only carries a description.
 */
public class CssRule {
    private final String selector;
    private final List<CssDeclaration> declarations = new ArrayList<CssDeclaration>();
    private String description;
    private String category;
    private StyleKind kind = StyleKind.OTHER;
    private EnumSet<SettingScope> scopes;
    private boolean enabled = true;
    private boolean builtIn = false;

    /**
     * Constructs a new rule with no declarations.
     *
     * @param selector CSS selector
     */
    public CssRule(String selector) {
        this.selector = selector;
    }

    /**
     * Constructs a new rule with the selector and a copy of the declarations of another rule.
     *
     * @param source rule to copy
     */
    public CssRule(CssRule source) {
        // Only the selector and the declarations are copied; description, category, kind, scopes
        // and the flags keep their defaults.
        this(source.selector);
        for (CssDeclaration declaration : source.declarations) {
            // setProperty creates new declaration objects, so a later change to either rule does
            // not affect the other.
            setProperty(declaration.getProperty(), declaration.getValue());
        }
    }

    private CssDeclaration findDeclaration(String name) {
        for (CssDeclaration declaration : declarations) {
            // Property names compare exactly, case included. Each name appears at most once,
            // because setProperty replaces a value in place.
            if (declaration.getProperty().equals(name)) {
                return declaration;
            }
        }
        return null;
    }

    public String getSelector() {
        return selector;
    }

    /**
     * Gets the value of a property.
     *
     * @param name property name
     * @return property value; empty if the rule does not set it
     */
    public String getProperty(String name) {
        CssDeclaration declaration = findDeclaration(name);
        return (declaration != null) ? declaration.getValue() : "";
    }

    /**
     * Gets the leading number of a property value, e.g. 16 for "16px".
     *
     * @param name property name
     * @return the number; 0 if the property is not set or has no number
     */
    public int getInt(String name) {
        return StringUtil.getFirstNumber(getProperty(name));
    }

    /**
     * Sets the value of a property, replacing an earlier value.
     *
     * @param name  property name
     * @param value property value; <code>null</code> removes the property
     */
    public void setProperty(String name, String value) {
        CssDeclaration declaration = findDeclaration(name);
        if (value == null) {
            // Removing an absent property changes nothing, since the list holds no null entry to
            // remove.
            declarations.remove(declaration);
        } else if (declaration != null) {
            // Replacing a value keeps the declaration's position in the list.
            declaration.setValue(value);
        } else {
            declarations.add(new CssDeclaration(name, value));
        }
    }

    public void removeProperty(String name) {
        declarations.remove(findDeclaration(name));
    }

    public List<CssDeclaration> getDeclarations() {
        return declarations;
    }

    /**
     * Replaces all declarations with those in the CSS text, e.g. "color: red; margin: 0;".
     *
     * @param cssText declarations separated by semicolons
     */
    public void setStyle(String cssText) {
        // Clearing first drops properties that the new text does not name; an empty string leaves
        // no declarations.
        declarations.clear();
        for (Map.Entry<String, String> entry : new CssProperties(cssText).entrySet()) {
            setProperty(entry.getKey(), entry.getValue());
        }
    }

    public boolean isEmpty() {
        return declarations.isEmpty();
    }

    public boolean isDisabled() {
        return !enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Determines if this is a heading entry, which has no selector and is not written as CSS.
     *
     * @return <code>true</code> if the selector is empty
     */
    public boolean isHidden() {
        return StringUtil.isEmpty(selector);
    }

    /**
     * Determines if the rule is one of the app's own built-in rules.
     *
     * @return <code>true</code> if built-in
     */
    public boolean isBuiltIn() {
        return builtIn;
    }

    public void setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
    }

    /**
     * Determines if the selector selects by class only, such as "span.wj", "div.x" or ".a.b".
     *
     * @return <code>true</code> for a class selector
     */
    public boolean isClassRule() {
        // This matches an optional element name of word characters followed by one or more
        // ".class" parts. "div p", "#id" and "a.b:hover" do not match, and neither does the empty
        // heading selector.
        return selector.matches("\\w*(\\.[\\w-]+)+");
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public StyleKind getKind() {
        return kind;
    }

    public void setKind(StyleKind kind) {
        this.kind = kind;
    }

    public void setScopes(EnumSet<SettingScope> scopes) {
        this.scopes = scopes;
    }

    /**
     * Formats the whole rule, e.g. "body { color: #000000; }".
     *
     * @param registry colour registry used to resolve colour names
     * @param theme    colour theme
     * @param mode     line mode
     * @param sb       scratch builder, cleared by the caller
     * @return the formatted rule
     */
    public String formatRule(FontRegistry registry, String theme, CssLineMode mode, StringBuilder sb) {
        // sb is appended to, not cleared, and its whole content is returned, so any leftover text
        // would come before the rule.
        sb.append(selector).append(" {").append(mode.getSeparator());
        // With no declarations, single-line mode gives "body {  }".
        sb.append(formatProperties(registry, theme, mode)).append(mode.getSeparator()).append('}');
        return sb.toString();
    }

    /**
     * Formats the declarations. Each colour name in a value, such as "BackgroundColor" in
     * "1px solid BackgroundColor", is replaced with its colour for the theme.
     *
     * @param registry colour registry; <code>null</code> leaves the values as they are
     * @param theme    colour theme
     * @param mode     line mode
     * @return the declarations
     */
    public String formatProperties(FontRegistry registry, String theme, CssLineMode mode) {
        CssProperties properties = new CssProperties("");
        for (CssDeclaration declaration : declarations) {
            String value = declaration.getValue();
            if (registry != null) {
                StringBuilder resolved = new StringBuilder();
                // Each space-separated word is looked up on its own, and words that are not colour
                // items, such as "1px", come back unchanged.
                for (String word : value.split(" ")) {
                    resolved.append(resolved.length() > 0 ? " " : "").append(registry.getColor(word, theme));
                }
                value = resolved.toString();
            }
            // Values go through CssProperties so that format leaves out the empty ones.
            properties.put(declaration.getProperty(), value);
        }
        return properties.format(mode);
    }
}
