package org.renvaren.app.lib.common.data.styles;

/**
 * This enumerated type represents the level at which a style setting applies.
 */
public enum SettingScope {
    /**
     * APP_LEVEL is the only scope defined here.
     */
    APP_LEVEL
}
