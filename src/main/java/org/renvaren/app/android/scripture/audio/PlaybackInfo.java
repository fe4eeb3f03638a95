package org.renvaren.app.android.scripture.audio;

/**
 * Information on the playback of the app, one instance held by the application.
 */
public class PlaybackInfo {
}
