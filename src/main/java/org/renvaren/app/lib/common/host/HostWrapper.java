package org.renvaren.app.lib.common.host;

import org.renvaren.app.lib.common.users.User;

/**
 * Passes calls on to the host it wraps; with no host (asHost gives null) they do nothing.
 */
public abstract class HostWrapper {
    /**
     * May give null, and then every call is skipped and isOpen is false. It is called twice per
     * method.
     */
    public abstract Host asHost();

    public void addUser(User user) {
        if (asHost() != null)
            asHost().addUser(user);
    }

    public boolean isOpen() {
        return asHost() != null && asHost().isOpen();
    }

    public void open() {
        if (asHost() != null)
            asHost().open();
    }
}
