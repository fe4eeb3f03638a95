/*
 * A named analytics event carrying string and integer parameters; subclasses override
 * getEventName. The put methods return this so that calls can be chained.
 */
package org.renvaren.app.lib.common.analytics;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent
        implements Serializable {
    /**
     * The two maps are separate, so one name can hold both a string and an integer; putting a name
     * again replaces its earlier value.
     */
    private HashMap<String, String> stringParams = new HashMap<String, String>();
    private HashMap<String, Integer> intParams = new HashMap<String, Integer>();
    public String getEventName() {
        return "ab_base";
    }
    public AnalyticsEvent putInt(String name, int value) {
        intParams.put(name, new Integer(value));
        return this;
    }
    public AnalyticsEvent putString(String name, String value) {
        stringParams.put(name, value);
        return this;
    }
    /**
     * A read-only view: later puts show through it, but writing through it throws
     * UnsupportedOperationException.
     */
    public Map<String, String> getStringParams() {
        return Collections.unmodifiableMap(this.stringParams);
    }
    public Map<String, Integer> getIntParams() {
        return Collections.unmodifiableMap(this.intParams);
    }
}
