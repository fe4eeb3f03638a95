package org.renvaren.app.lib.common.data.themes;

/**
 * This class represents a colour theme, such as "Normal", "Sepia" or "Dark".
 */
public class Item {
    /** Name of the theme used at first and for colours that a theme does not set */
    public static final String DEFAULT_THEME = "Normal";

    /**
     * The name is fixed at construction, and ItemList finds themes by exact, case-sensitive match
     * on it.
     */
    private final String name;
    /**
     * A new theme is enabled and not marked as the default until setEnabled or setDefault says
     * otherwise.
     */
    private boolean enabled = true;
    private boolean defaultTheme = false;

    /**
     * Constructs a new enabled theme.
     *
     * @param name theme name
     */
    public Item(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDefault(boolean defaultTheme) {
        this.defaultTheme = defaultTheme;
    }
}
