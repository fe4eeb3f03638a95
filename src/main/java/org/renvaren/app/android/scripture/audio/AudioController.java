package org.renvaren.app.android.scripture.audio;

import android.media.MediaPlayer;

import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.lib.passage.Book;

/**
 * Holds the players of the chapter audio and of the narration, each made on first use.
 */
public class AudioController {
    private final ScriptureApp app;
    private MediaPlayer audioPlayer;
    private MediaPlayer narrationPlayer;

    public AudioController(ScriptureApp app) {
        this.app = app;
    }

    private static AudioState stateOf(MediaPlayer player) {
        if (player == null)
            return AudioState.OFF;
        return player.isPlaying() ? AudioState.PLAYING : AudioState.PAUSED;
    }

    public MediaPlayer getAudioPlayer() {
        if (audioPlayer == null)
            audioPlayer = new MediaPlayer();
        return audioPlayer;
    }

    public MediaPlayer getNarrationPlayer() {
        if (narrationPlayer == null)
            narrationPlayer = new MediaPlayer();
        return narrationPlayer;
    }

    /** The state of the chapter audio. */
    public AudioState getPlaybackState() {
        return stateOf(audioPlayer);
    }

    /** OFF while neither player is in use, PLAYING while either plays. */
    public AudioState getPlaybackMode() {
        AudioState audio = stateOf(audioPlayer);
        AudioState narration = stateOf(narrationPlayer);
        if (audio == AudioState.PLAYING || narration == AudioState.PLAYING)
            return AudioState.PLAYING;
        return (audio == AudioState.OFF) ? narration : audio;
    }

    /** True when the current book has audio sections. */
    public boolean hasAudio() {
        Book book = app.getLibrary().getCurrentChapter();
        return book != null && !book.getSections().isEmpty();
    }

    public void pause() {
        if (getPlaybackState() == AudioState.PLAYING)
            audioPlayer.pause();
        if (stateOf(narrationPlayer) == AudioState.PLAYING)
            narrationPlayer.pause();
    }
}
