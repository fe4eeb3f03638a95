package org.renvaren.app.lib.common.data;

import java.util.HashMap;
import java.util.Map;

/**
 * This class holds the configuration of one analytics provider: its type, name and parameters.
 * A digest provider is enabled only once its digest is finalized (in non-debug builds).
 */
public class AnalyticsConfig {
    /**
     * The type is fixed at construction, and it alone decides whether the provider starts enabled.
     */
    private final ProviderType type; // kind of provider
    private final Map<String, String> properties = new HashMap<>(); // provider parameters
    private String name; // instance name
    private String id; // provider ID
    private boolean enabled; // flag set if events go to this provider

    /**
     * Constructs a new provider configuration of the specified type.
     *
     * @param type provider type
     */
    public AnalyticsConfig(ProviderType type) {
        this.type = type;
        // Only a digest provider starts disabled and waits for finalizeDigest(); every other type
        // is enabled from the start.
        this.enabled = (type != ProviderType.FCBH_DIGEST);
    }

    public ProviderType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets the parameters of the provider, such as "bucket-id".
     *
     * @return live map of parameter names to values
     */
    public Map<String, String> getProperties() {
        // The map itself is returned, not a copy, so callers add parameters by putting into it.
        return properties;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Marks the digest as complete, which enables the provider.
     */
    public void finalizeDigest() {
        // No method of this class turns the provider off again once this has run.
        enabled = true;
    }
}
