package org.renvaren.app.lib.common.data.history;

import org.renvaren.app.lib.common.data.font.FontInfos;
import org.renvaren.app.lib.common.data.font.GraphiteSettings;

/**
 * This class holds the font files of the app, with the settings of the Graphite engine that
 * renders them.
 */
public class RecentItems extends FontInfos {
    /**
     * There is one settings object per font list, created with the list and never replaced.
     */
    private final GraphiteSettings graphiteSettings = new GraphiteSettings();

    public GraphiteSettings getGraphiteSettings() {
        return graphiteSettings;
    }
}
