package org.renvaren.app.android.scripture.book;

import android.support.v4.app.Fragment;

import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.lib.common.data.settings.SettingsList;

public class SettingsFragment extends org.renvaren.app.android.common.dialogs.SettingsFragment {

    // Hide the audio speed setting when audio is not available
    @Override
    protected void onBeforeLoad() {
        SettingsList sl = getSettingsList();
        // Removing it before loading means it never appears in the list.
        if (!((ScriptureApp) getAppContext()).isAudioEnabled())
            sl.remove("audio-speed");
    }

    // The pages of the books show the settings chosen here once the page closes
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (Fragment page : getFragmentManager().getFragments()) {
            if (page instanceof BookFragment)
                ((BookFragment) page).refreshVerseData();
        }
    }
}
