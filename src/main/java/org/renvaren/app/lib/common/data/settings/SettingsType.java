package org.renvaren.app.lib.common.data.settings;

/**
 * This enumerated type represents the kind of a setting: a choice from a list, or a checkbox.
 */
public enum SettingsType {
    /**
     * The kind decides whether a setting offers a choice from a list or a checkbox.
     */
    LIST,
    CHECKBOX
}
