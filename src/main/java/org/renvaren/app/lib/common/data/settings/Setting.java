package org.renvaren.app.lib.common.data.settings;

import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class represents one row of the settings page. A checkbox keeps its state as the value
 * "true" or "false"; a list keeps the selected option value. Labels, titles and summaries are
 * localization keys, and the getters give their texts.
 */
public class Setting {
    private final SettingsType type;
    private String key;
    private String category;
    private String title;
    private String summary;
    private String value;
    private String defaultValue;
    /**
     * These start as empty arrays rather than null, so getSummaryKey can loop over them without
     * checks.
     */
    private String[] names = new String[0];
    private String[] values = new String[0];

    /**
     * Constructs a new setting.
     *
     * @param type kind of setting
     */
    public Setting(SettingsType type) {
        this.type = type;
    }

    public SettingsType getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean hasCategory() {
        return StringUtil.isNotEmpty(category);
    }

    public String getCategory() {
        // The category is stored as a localization key and translated on each read.
        return Localizer.INSTANCE.translate(category);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return Localizer.INSTANCE.translate(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean hasSummary() {
        return StringUtil.isNotEmpty(summary);
    }

    public String getSummary() {
        return Localizer.INSTANCE.translate(summary);
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean hasValue() {
        return StringUtil.isNotEmpty(value);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isChecked() {
        // parseBoolean treats null and anything other than "true", in any case, as unchecked.
        return Boolean.parseBoolean(value);
    }

    public void setChecked(boolean checked) {
        value = Boolean.toString(checked);
    }

    public void setDefaultChecked(boolean checked) {
        defaultValue = Boolean.toString(checked);
    }

    /**
     * Gets the option labels of a list, parallel to the option values.
     *
     * @return labels
     */
    public String[] getNames() {
        return names;
    }

    public void setOptionLabels(String[] names) {
        this.names = names;
    }

    public String[] getValues() {
        return values;
    }

    public void setOptionValues(String[] values) {
        this.values = values;
    }

    /**
     * Gets the key of the text that sums up the setting: its summary, or for a list the label of
     * the selected option.
     *
     * @return localization key; the value itself if no label matches it
     */
    public String getSummaryKey() {
        if (hasSummary()) {
            return summary;
        }
        // The loop is bounded by both arrays, so labels and values of different lengths do not
        // throw; the extra entries are ignored.
        for (int i = 0; i < values.length && i < names.length; i++) {
            if (values[i].equals(value)) {
                // The label is returned as a key and is not translated here.
                return names[i];
            }
        }
        // This may be null when no value has been set.
        return value;
    }
}
