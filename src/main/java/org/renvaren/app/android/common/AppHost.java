/*
 * Android-side host type that adds no members to the shared Host interface.
 */
package org.renvaren.app.android.common;

import org.renvaren.app.lib.common.host.Host;

public interface AppHost extends Host {
}
