package org.renvaren.app.android.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings the user has chosen, kept in the app's shared preferences.
 */
public class UserPreferences {
    private final SharedPreferences prefs;

    public UserPreferences(Context context) {
        prefs = ((BaseApplication) context.getApplicationContext()).getPrefs();
    }
}
