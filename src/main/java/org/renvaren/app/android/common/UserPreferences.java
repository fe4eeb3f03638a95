package org.renvaren.app.android.common;

/**
 * The settings the user has chosen, as the search screen holds them (it reads no member).
 */
public class UserPreferences {
}
