package org.renvaren.app.lib.common.data;

/**
 * This enumerated type tells whether spacing was specified.
 */
public enum SpacingMode {
    /**
     * CUSTOM marks a spacing as given; NONE marks that none was.
     */
    NONE,
    CUSTOM
}
