package org.renvaren.app.lib.common.data;

import java.util.ArrayList;

/**
 * This class is a list of analytics providers.
 */
public class ProviderList extends ArrayList<AnalyticsConfig> {
    /**
     * Adds a new provider of the specified type.
     *
     * @param type provider type
     * @return new provider
     */
    public AnalyticsConfig createProvider(ProviderType type) {
        AnalyticsConfig provider = new AnalyticsConfig(type);
        add(provider);
        return provider;
    }

    /**
     * Makes sure there is at least one provider, adding a Firebase provider if the list is empty.
     */
    public void ensureEntry() {
        if (isEmpty()) {
            // The default is a Firebase provider, which its constructor enables at once; a digest
            // provider would wait for finalizeDigest().
            createProvider(ProviderType.FIREBASE);
        }
    }
}
