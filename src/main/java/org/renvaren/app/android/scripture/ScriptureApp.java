package org.renvaren.app.android.scripture;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import org.renvaren.app.android.common.AppHostWrapper;
import org.renvaren.app.android.common.AudioFolderManager;
import org.renvaren.app.android.common.BaseApplication;
import org.renvaren.app.android.common.SettingsLoader;
import org.renvaren.app.android.scripture.audio.AudioController;
import org.renvaren.app.android.scripture.audio.PlaybackInfo;
import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.data.AnalyticsConfig;
import org.renvaren.app.lib.common.data.Consent;
import org.renvaren.app.lib.passage.AppContext;

/**
 * The application. The loaded library is the core context (set with setCoreContext once it is
 * loaded); the app state, the audio controller and the stack of contents screens live here.
 */
public class ScriptureApp extends BaseApplication {
    /**
     * Made on first use by getAppState, which reads the library's consent, so it can only be made
     * once the core context is set.
     */
    private AppState appState;
    private AudioController audioController;
    private PlaybackInfo playbackInfo;
    /**
     * Last pushed is first popped. ArrayDeque.pop throws NoSuchElementException when empty, so
     * check hasPreviousScreen before popScreen.
     */
    private final Deque<String> screens = new ArrayDeque<>();
    /** The key of each setting of the settings page, and the feature that its choice sets. */
    private static final String[][] SETTING_FEATURES = { { "verse-numbers", "show-verse-numbers" },
            { "verse-layout", "verse-layout" }, { "red-letters", "show-red-letters" },
            { "audio-highlight-phrase", "audio-highlight-phrase" }, { "audio-speed", "audio-speed" },
            { "book-selection", "book-select" }, { "verse-selection", "show-verse-selector" } };

    /** The one app state, which the dialogs tell of their analytics events. */
    @Override
    public AppState createAppState() {
        // Returns the same instance as getAppState, so the analytics listeners are added only
        // once.
        return getAppState();
    }

    @Override
    public AppHostWrapper createHostWrapper() {
        return new AppHostWrapper(createAppHost());
    }

    @Override
    public SettingsLoader createSettingsLoader() {
        return new SettingsLoader(this) {
            @Override
            protected AppConfig getAppLibrary() {
                return getLibrary();
            }

            /** The choices saved on the settings page go into the features that the app reads. */
            @Override
            public void loadSettings() {
                // Runs first, so a saved choice is set after anything the base load sets for the
                // same feature.
                super.loadSettings();
                // Values come back in their stored types; String.valueOf turns them into text, so
                // true gives "true" and 1.5f gives "1.5".
                Map<String, ?> saved = getPreferences().getAll();
                for (String[] setting : SETTING_FEATURES) {
                    // Only choices that were ever saved are copied; a feature with no saved choice
                    // keeps the library's own value.
                    if (saved.containsKey(setting[0]))
                        getLibrary().getTextSource().setFeature(setting[1], String.valueOf(saved.get(setting[0])));
                }
            }
        };
    }

    /**
     * Made on first use, once the library is loaded: when the definition enables analytics, each
     * enabled provider's service listens to it.
     */
    public AppState getAppState() {
        if (appState == null) {
            appState = new AppState(this);
            Consent analytics = getLibrary().getAppContext().getConsent();
            // When consent is off overall, no provider gets a listener, whatever its own flag.
            for (AnalyticsConfig provider : analytics.getProviders()) {
                if (analytics.isEnabled() && provider.isEnabled())
                    appState.addListener(createAnalyticsListener(provider));
            }
        }
        return appState;
    }

    public AppContext getLibrary() {
        // The cast holds only while the core context set is an AppContext.
        return (AppContext) getCoreContext();
    }

    public AudioController getAudioController() {
        // Made on first call; its constructor calls getAppState, so the library must be loaded by
        // then.
        if (audioController == null)
            audioController = new AudioController(this);
        return audioController;
    }

    public PlaybackInfo getPlaybackInfo() {
        if (playbackInfo == null)
            playbackInfo = new PlaybackInfo();
        return playbackInfo;
    }

    /** The app cache reads the asset files and keeps the audio folders. */
    public AudioFolderManager getAppCache() {
        return getSettingsLoader().getAudioFolders();
    }

    /** Set by the loader when some book of the library has audio. */
    public boolean isAudioEnabled() {
        return getLibrary().getTextSource().hasSessionFlag("has-audio");
    }

    /** In verse mode the book list is a web page, and a chosen book opens the chapter and verse tabs. */
    public boolean isVerseSelectorEnabled() {
        return getLibrary().getTextSource().getConfig().getBoolean("show-verse-selector");
    }

    public void pushScreen(String screenId) {
        screens.push(screenId);
    }

    public boolean hasPreviousScreen() {
        return !screens.isEmpty();
    }

    public String popScreen() {
        return screens.pop();
    }
}
