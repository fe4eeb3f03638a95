package org.renvaren.app.lib.common.data.settings;

import java.util.ArrayList;

/**
 * This class is the list of settings shown on the settings page, in display order.
 */
public class SettingsList extends ArrayList<Setting> {
    /**
     * Appends a new setting.
     *
     * @param type kind of setting
     * @return the new setting
     */
    public Setting addSetting(SettingsType type) {
        // The setting goes at the end, so the settings page shows settings in the order they were
        // added.
        Setting setting = new Setting(type);
        add(setting);
        return setting;
    }

    /**
     * Removes the setting with the given key.
     *
     * @param key setting key
     * @return <code>true</code> if a setting was removed
     */
    public boolean remove(String key) {
        // Only the first setting with a matching key is removed.
        for (Setting setting : this) {
            if (key.equals(setting.getKey())) {
                // Returning right after the removal ends the loop, so the list is never changed
                // while it is still being iterated.
                return remove(setting);
            }
        }
        return false;
    }
}
