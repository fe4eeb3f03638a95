package org.renvaren.app.android.scripture.audio;

/**
 * State of an audio player: none loaded, playing, or paused.
 */
public enum AudioState {
    /**
     * Returned only while no player has been made yet.
     */
    OFF,
    PLAYING,
    PAUSED
}
