/*
 * Holds an AppHost given at construction and hands it back both as itself and, through asHost, as
 * the generic Host.
 */
package org.renvaren.app.android.common;

import org.renvaren.app.lib.common.host.Host;
import org.renvaren.app.lib.common.host.HostWrapper;

/**
 * Wrap the Android Host
 */
public class AppHostWrapper extends HostWrapper {
    private AppHost host;

    public AppHostWrapper(AppHost host) { this.host = host; }

    public AppHost getHost() {
        return host;
    }

    @Override
    public Host asHost() {
        return getHost();
    }

}
