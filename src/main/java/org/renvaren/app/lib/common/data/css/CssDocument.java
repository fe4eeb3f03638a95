package org.renvaren.app.lib.common.data.css;

import java.util.ArrayList;

import org.renvaren.app.lib.common.data.style.CssDeclaration;

/**
 * This class represents a stylesheet: CSS rules in the order they were added.
 */
public class CssDocument extends ArrayList<CssRule> {
    /**
     * Finds the rule with the given selector.
     *
     * @param selector CSS selector
     * @return the rule; <code>null</code> if there is none
     */
    public CssRule findRule(String selector) {
        // This is a linear scan, and the first rule with an exactly equal selector wins; addRule
        // can add rules with the same selector.
        for (CssRule rule : this) {
            if (rule.getSelector().equals(selector)) {
                return rule;
            }
        }
        return null;
    }

    /**
     * Gets the rule with the given selector, adding an empty one if there is none.
     *
     * @param selector CSS selector
     * @return the rule
     */
    public CssRule getOrAddRule(String selector) {
        CssRule rule = findRule(selector);
        if (rule == null) {
            rule = new CssRule(selector);
            add(rule);
        }
        return rule;
    }

    /**
     * Adds a new rule.
     *
     * @param selector CSS selector
     * @param label    descriptive name
     * @param cssText  declarations, e.g. "color: red; margin: 0;"
     * @param category category of the rule
     * @return the new rule
     */
    public CssRule addRule(String selector, String label, String cssText, String category) {
        CssRule rule = new CssRule(selector);
        rule.setDescription(label);
        rule.setStyle(cssText);
        rule.setCategory(category);
        add(rule);
        return rule;
    }

    /**
     * Adds a heading entry: a rule with no selector that only carries a label.
     *
     * @param label heading text
     * @return the new entry
     */
    public CssRule addHeading(String label) {
        // The empty selector is what makes isHidden true for this entry.
        CssRule rule = new CssRule("");
        rule.setDescription(label);
        add(rule);
        return rule;
    }

    /**
     * Merges rules into a new rule. Any argument may be <code>null</code>; later arguments win.
     *
     * @param registry   rule from the registry
     * @param collection rule from the collection
     * @param book       rule from the book
     * @return a new rule with the merged declarations
     */
    public static CssRule merge(CssRule registry, CssRule collection, CssRule book) {
        CssRule merged = null;
        for (CssRule rule : new CssRule[] { registry, collection, book }) {
            if (rule != null) {
                if (merged == null) {
                    // The first non-null rule supplies the selector and the order of its
                    // declarations. Properties that only later rules set are appended after them.
                    merged = new CssRule(rule);
                } else {
                    for (CssDeclaration declaration : rule.getDeclarations()) {
                        merged.setProperty(declaration.getProperty(), declaration.getValue());
                    }
                }
            }
        }
        // When all arguments are null, the result has an empty selector and so counts as a
        // heading.
        return (merged != null) ? merged : new CssRule("");
    }
}
