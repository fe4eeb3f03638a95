package org.renvaren.app.lib.common.data.font;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds the settings for the Graphite font engine: whether it is used, whether the web
 * engine is embedded, and the Android versions it is used on.
 */
public class GraphiteSettings {
    private boolean enabled = false;
    private boolean embedded = false;
    /**
     * All versions is the default, and the versions list matters only once this is false.
     */
    private boolean allVersions = true;
    private final List<Integer> versions = new ArrayList<Integer>();

    /**
     * Determines if the engine is to be used.
     *
     * @return <code>true</code> if enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public void setAllVersions(boolean allVersions) {
        this.allVersions = allVersions;
    }

    /**
     * Gets the Android versions the engine is used on when not all versions are. The list can be
     * added to.
     *
     * @return list of API levels
     */
    public List<Integer> getVersions() {
        // The live list is returned, so callers add API levels to it directly.
        return versions;
    }
}
