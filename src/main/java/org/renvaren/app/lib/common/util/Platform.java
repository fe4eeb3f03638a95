package org.renvaren.app.lib.common.util;

/**
 * The platforms an app is built for.
 */
public enum Platform {
    ANDROID,
    IOS
}
