package org.renvaren.app.android.scripture.audio;

/**
 * Implemented by the host of a page whose links can start audio.
 */
public interface OnAudioEventListener {
    void onAudioLink(String tag);
}
