/*
 * Common base for the app's screens. It reaches the core AppConfig through BaseApplication, lets
 * dialogs shown through setDialog replace one another, and styles dialog titles the same way.
 * showSettingDetail opens the list of a setting's values under a fixed tag, so onSettingSelected
 * can find that list, close it and refresh every settings page on screen.
 */
package org.renvaren.app.android.common;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import org.renvaren.app.android.common.components.ActionListener;
import org.renvaren.app.android.common.dialogs.SettingsDialog;
import org.renvaren.app.android.common.dialogs.SettingsFragment;
import org.renvaren.app.android.common.files.DisplayUtils;
import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.data.settings.Setting;

/**
 * Base of the app's activities: the messages, dialogs and setting choices shown over a screen.
 */
public abstract class BaseActivity extends AppCompatActivity implements SettingsDialog.SettingSelectedListener {
    /**
     * Shared by showSettingDetail and onSettingSelected, which finds the open list by this tag;
     * the two must match.
     */
    private static final String SETTING_DIALOG = "Fragment-Setting-Detail";
    /**
     * The last dialog given to setDialog; null before the first.
     */
    private AlertDialog dialog = null;

    protected AppConfig getCoreContext() {
        // The cast expects the application object to be a BaseApplication; any other class throws
        // ClassCastException.
        return ((BaseApplication) getApplication()).getCoreContext();
    }

    /**
     * True when the action bar shows its home (up) button.
     */
    public boolean isHomeEnabled() {
        ActionBar bar = getSupportActionBar();
        // The display options are bit flags, so only the home-as-up bit is tested; with no action
        // bar the answer is false.
        return bar != null && (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /**
     * Shows the dialog, closing the one shown before it.
     */
    public void setDialog(AlertDialog dialog) {
        // Only a dialog still showing is dismissed; one the user already closed is just replaced.
        if (this.dialog != null && this.dialog.isShowing())
            this.dialog.dismiss();
        this.dialog = dialog;
        dialog.show();
    }

    /**
     * Gives the title 20sp text and 16dp padding, halved at the bottom (at density 2: 32px, and
     * 16px below), and returns the view for further styling.
     */
    public TextView setDialogTitle(AlertDialog.Builder builder, String title) {
        TextView view = new TextView(this);
        int padding = DisplayUtils.dpToPx(this, 16);
        view.setPadding(padding, padding, padding, padding / 2);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        view.setText(title);
        builder.setCustomTitle(view);
        return view;
    }

    /**
     * The callback, if any, runs when the user presses OK.
     */
    public void showMessageDialog(String title, String message, final ActionListener callback, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // A null callback leaves OK just closing the dialog.
                    if (callback != null)
                        callback.onAction();
                });
        // A null or empty title gives a dialog with no title, not a blank title bar.
        if (!TextUtils.isEmpty(title))
            setDialogTitle(builder, title);
        setDialog(builder.create());
    }

    public void showInfo(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Lists the values of a setting; the choice goes to the listener.
     */
    public void showSettingDetail(Setting setting, BaseActivity listener) {
        // The dialog gets the setting's position in the settings list, not the setting; a setting
        // missing from the list gives -1.
        int index = getCoreContext().getAppContext().getSettingsList().indexOf(setting);
        SettingsDialog detail = SettingsDialog.newInstance(index);
        detail.setSelectionListener(listener);
        detail.show(getSupportFragmentManager(), SETTING_DIALOG);
    }

    /**
     * Closes the list of values and updates the settings page shown.
     */
    @Override
    public void onSettingSelected(Setting setting) {
        // Null when the list of values is no longer there, so there is nothing to dismiss.
        Fragment detail = getSupportFragmentManager().findFragmentByTag(SETTING_DIALOG);
        if (detail != null)
            ((DialogFragment) detail).dismiss();
        // Every attached SettingsFragment refreshes the summary of the changed setting.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment)
                ((SettingsFragment) fragment).updateItemSummary(setting);
        }
    }
}
