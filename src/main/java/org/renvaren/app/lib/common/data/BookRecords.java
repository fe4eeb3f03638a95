package org.renvaren.app.lib.common.data;

/**
 * This class holds the features given for the Firebase records of the app.
 */
public class BookRecords {
    /**
     * Created once and returned itself, so callers add features straight into it.
     */
    private final Config config = new Config();

    public Config getConfig() {
        return config;
    }
}
