/*
 * Callbacks through which a host reacts to audio reset, file choice, start, stop, book selection
 * and settings-menu requests.
 */
package org.renvaren.app.android.scripture.audio;

import android.view.View;

import org.renvaren.app.lib.passage.Book;

public interface AudioMenuListener {
    void onAudioReset();
    void onAudioFileSelected(String path);
    void onAudioStart();
    void onAudioStop();
    void onSelectionChanged(Book book);
    void onShowAudioSettingsMenu(View vwHostView);
}
