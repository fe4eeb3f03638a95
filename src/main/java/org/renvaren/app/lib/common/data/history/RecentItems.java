package org.renvaren.app.lib.common.data.history;

import org.renvaren.app.lib.common.data.font.FontInfos;
import org.renvaren.app.lib.common.data.font.GraphiteSettings;

/**
 * This class holds the font files of the app, with the settings of the Graphite engine that
 * renders them.
 */
public class RecentItems extends FontInfos {
    private final GraphiteSettings graphiteSettings = new GraphiteSettings();

    public boolean hasFonts() {
        return !isEmpty();
    }

    public GraphiteSettings getGraphiteSettings() {
        return graphiteSettings;
    }

    /**
     * Gets the state of the font engine.
     *
     * @return Graphite settings
     */
    public GraphiteSettings getState() {
        return graphiteSettings;
    }
}
