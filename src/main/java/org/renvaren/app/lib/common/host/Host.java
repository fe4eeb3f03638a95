package org.renvaren.app.lib.common.host;

import org.renvaren.app.lib.common.users.User;

/**
 * The service that keeps the users added on this device.
 */
public interface Host {
    /**
     * Callers going through HostWrapper skip this call entirely when there is no host.
     */
    void addUser(User user);

    boolean isOpen();

    void open();
}
