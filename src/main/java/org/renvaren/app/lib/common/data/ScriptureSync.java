package org.renvaren.app.lib.common.data;

import java.util.ArrayList;

/**
 * This class is a set of regular expression changes applied to text.
 */
public class ScriptureSync extends ArrayList<RegexReplacer> {
    /**
     * The set starts enabled; turning it off leaves the changes in the list.
     */
    private boolean enabled = true; // flag set if the changes are applied

    /**
     * Adds a new change with the specified name.
     *
     * @param name name of the change
     * @return new change
     */
    public RegexReplacer createChange(String name) {
        RegexReplacer change = new RegexReplacer(name);
        add(change);
        return change;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
