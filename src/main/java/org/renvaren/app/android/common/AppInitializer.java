package org.renvaren.app.android.common;

/**
 * Extra start-up work of an app; BaseApplication.createInitializer gives none by default.
 */
public interface AppInitializer {
}
