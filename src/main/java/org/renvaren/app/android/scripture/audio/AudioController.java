package org.renvaren.app.android.scripture.audio;

import android.media.MediaPlayer;

import java.io.IOException;

import org.renvaren.app.android.common.UsageTimer;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.lib.common.analytics.AnalyticsEvent;
import org.renvaren.app.lib.common.analytics.AudioDurationEvent;
import org.renvaren.app.lib.common.analytics.AudioPlayEvent;
import org.renvaren.app.lib.passage.Book;

/**
 * Holds the players of the chapter audio and of the narration, each made on first use.
 */
public class AudioController {
    private final ScriptureApp app;
    private MediaPlayer audioPlayer;
    private MediaPlayer narrationPlayer;
    /** Reports each play, and the time listened, to the app's analytics. */
    private final UsageTimer timer;

    public AudioController(ScriptureApp app) {
        this.app = app;
        // The timer keeps the app state it gets here; getAppState makes the state if it does not
        // exist yet.
        this.timer = new UsageTimer(app.getAppState());
    }

    /** The event of the current book and chapter, which the audio plays for. */
    private <T extends AnalyticsEvent> T forChapter(T event) {
        event.putString("bookId", app.getLibrary().getCurrentChapter().getBookId())
                .putString("chapter", Integer.toString(app.getLibrary().getCurrentSection().getNumber()));
        return event;
    }

    private static AudioState stateOf(MediaPlayer player) {
        if (player == null)
            return AudioState.OFF;
        // A player once made never shows as OFF again: a stopped or reset player reads as PAUSED.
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
        // Neither playing: audio OFF with narration PAUSED gives PAUSED; audio PAUSED with
        // narration OFF gives PAUSED; both OFF gives OFF.
        return (audio == AudioState.OFF) ? narration : audio;
    }

    /** True when the current book has audio sections. */
    public boolean hasAudio() {
        Book book = app.getLibrary().getCurrentChapter();
        return book != null && !book.getSections().isEmpty();
    }

    /** Plays the audio file from its start; the time listened is counted until it ends or pauses. */
    public void play(String path) throws IOException {
        MediaPlayer player = getAudioPlayer();
        // Stopped before the tracker and reporter are replaced, so the time of the previous file
        // is reported with its own chapter.
        timer.stop();
        // A reused player must be back in the idle state before setDataSource takes a new file.
        player.reset();
        player.setDataSource(path);
        // Blocks until the file is ready; an IOException here leaves the timer stopped and passes
        // to the caller.
        player.prepare();
        player.start();
        // Counting starts only once playback has started.
        timer.setTracker(forChapter(new AudioPlayEvent())).setReporter(forChapter(new AudioDurationEvent())).start();
        player.setOnCompletionListener(done -> timer.stop());
    }

    public void pause() {
        timer.stop();
        // Checked first because MediaPlayer.pause in a state other than started or paused throws
        // IllegalStateException, and the player may not exist.
        if (getPlaybackState() == AudioState.PLAYING)
            audioPlayer.pause();
        if (stateOf(narrationPlayer) == AudioState.PLAYING)
            narrationPlayer.pause();
    }
}
