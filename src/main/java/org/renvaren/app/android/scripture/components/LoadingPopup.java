/*
 * Shows an indeterminate spinner dialog over an activity through the static show factory, which
 * returns the popup already on screen.
 */
package org.renvaren.app.android.scripture.components;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A spinner shown over the activity while something loads.
 */
public class LoadingPopup extends ProgressDialog {
    private LoadingPopup(Activity activity) {
        super(activity);
    }

    public static LoadingPopup show(Activity activity) {
        LoadingPopup popup = new LoadingPopup(activity);
        popup.setIndeterminate(true);
        // Back presses cannot cancel it, so the caller must dismiss the returned popup once
        // loading ends.
        popup.setCancelable(false);
        popup.show();
        return popup;
    }
}
