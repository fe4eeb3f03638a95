/*
 * Copies saved SharedPreferences values into the app library's state, writes user changes back,
 * and lazily builds helpers for this loader: an AudioFolderManager, an image cache, a drawable map
 * and the default folder. Subclasses supply the AppConfig, and the context must be the
 * BaseApplication, whose shared preferences back every read and write. loadSettings applies audio
 * download mode, interface language, layout direction, keep-screen-on and usage sharing in that
 * order, most of them only where the library's preferences define the matching settings key. clear
 * drops the cached images and default folder but keeps the audio folder manager.
 */
package org.renvaren.app.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.AppContext;
import org.renvaren.app.lib.common.data.AudioDownloadMode;
import org.renvaren.app.lib.common.data.Config;
import org.renvaren.app.lib.common.data.Languages;
import org.renvaren.app.lib.common.data.settings.Setting;
import org.renvaren.app.lib.common.language.Language;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * Contains the code to load settings
 */
public abstract class SettingsLoader {

    private String defaultFolder = null;
    private Map<String, Drawable> drawableCache = null;
    private ImageCache resourceCache;
    private AudioFolderManager audioFolders;
    protected Context context;

    public SettingsLoader(Context context)
    {
        this.context = context;
    }

    /**
     * With a single language, that language is chosen outright. Otherwise a saved
     * interface-language is used if the settings key exists and that language is available, and
     * failing that the device language when the library asks for the system language. If nothing
     * matches, the current selection is left as it was.
     */
    private void loadInterfaceLanguage(SharedPreferences prefs) {
        Languages languages = getLibraryState().getLanguages();
        if (languages.size() == 1) {
            Language language = languages.get(0);
            getLibraryState().getInterfaceTexts().setSelected(language.getCode());
        } else {
            boolean wasSet = false;
            if (getLibraryState().getPreferences().hasKey("settings-interface-language")) {
                String lang = prefs.getString("interface-language", "");
                if (StringUtil.isNotEmpty(lang)) {
                    Language found = languages.findLanguage(lang);
                    if (found != null && found.isAvailable()) {
                        getLibraryState().getInterfaceTexts().setSelected(lang);
                        wasSet = true;
                    }
                }
            }
            // The device locale is tried only when the system language is to be used. Only the
            // language part is matched, so fr_CA looks up "fr".
            if (!wasSet && languages.isUseSystemLanguage()) {
                // Try to set the language to the device's language
                Locale deviceLocale = Locale.getDefault();
                Language topMatch = languages.findLanguage(deviceLocale.getLanguage());
                if (topMatch != null && topMatch.isAvailable()) {
                    getLibraryState().getInterfaceTexts().setSelected(topMatch.getCode());
                }
            }
        }
    }

    private void loadAudioDownload(SharedPreferences prefs) {
        // Only a non-empty saved value changes the mode, so with nothing saved the library keeps
        // its current mode.
        String enabled = prefs.getString("audio-auto-download", "");
        if (StringUtil.isNotEmpty(enabled)) {
            AudioDownloadMode mode = AudioDownloadMode.fromValue(enabled);
            getLibraryState().setAudioDownloadMode(mode);
        }
    }

    private void loadLayoutDirection(SharedPreferences prefs) {
        Config config = getLibraryState().getPreferences();
        if (config.hasKey("settings-app-layout-direction")) {
            // The current configured value is the fallback, so with no saved choice the direction
            // stays the same.
            config.setValue("app-layout-direction", prefs.getString("app-layout-direction", config.getValue("app-layout-direction")));
        }
    }

    private void loadKeepScreenOn(SharedPreferences prefs) {
        if (getLibraryState().getPreferences().hasKey("settings-keep-screen-on")) {
            // Defaults to off when nothing is saved, and is stored in the persistent settings
            // rather than in the preferences config.
            boolean keepOn = prefs.getBoolean("keep-screen-on", false);
            getLibraryState().getPersistentSettings().putBoolean("keep-screen-on", keepOn);
        }
    }

    private void loadShareUsageData(SharedPreferences prefs) {
        if (getLibraryState().getPreferences().hasKey("settings-share-usage-data")) {
            // Unlike keep-screen-on this defaults to true, so usage sharing stays on until the
            // user saves false.
            boolean shareUsage = prefs.getBoolean("share-usage-data", true);
            getLibraryState().getConsent().setShareUsage(shareUsage);
        }
    }


    protected abstract AppConfig getAppLibrary();

    /**
     * Set the default folder.
     * @param value the folder location
     */
    protected void setDefaultFolder(String value)
    {
        defaultFolder = value;
    }

    /**
     * Allow the user to change a preference setting - apps can override
     * @param setting the setting and value
     */
    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public void saveSetting(Setting setting) {
        // commit finishes the write before returning, and loadSettings then applies the new value
        // to the library state.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(setting.getKey(), setting.getValue());
        editor.commit();
        loadSettings();
    }

    /**
     * Quick way to set the audio auto-download property
     * @param mode the new mode
     */
    public void setAudioAutoDownload(AudioDownloadMode mode) {
        // The library state is set directly, so unlike saveSetting no reload is needed, and apply
        // may finish the write in the background.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("audio-auto-download", mode.getValue());
        getLibraryState().setAudioDownloadMode(mode);
        editor.apply();
    }

    protected AppContext getLibraryState() {
        // Every load step reads and writes this app context of the app library.
        return getAppLibrary().getAppContext();
    }

    /**
     * Load saved settings into the state object
     */
    public void loadSettings() {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            loadAudioDownload(prefs);
            loadInterfaceLanguage(prefs);
            loadLayoutDirection(prefs);
            loadKeepScreenOn(prefs);
            loadShareUsageData(prefs);
        }
    }

    /**
     * Copies saved values into the library's setting objects; keys that were never saved keep
     * their current values, and settings whose type is neither LIST nor CHECKBOX are left alone.
     */
    public void restoreSettings() {
        SharedPreferences prefs = getPreferences();
        for (Setting setting : getLibraryState().getSettingsList()) {
            String key = setting.getKey();
            if (prefs.contains(key)) {
                switch (setting.getType()) {
                    case LIST:
                        setting.setValue(prefs.getString(key, null));
                        break;
                    case CHECKBOX:
                        setting.setChecked(prefs.getBoolean(key, false));
                        break;
                }
            }
        }
    }

    protected SharedPreferences getPreferences() {
        // Precondition: context is the BaseApplication, whose getPrefs opens the private "pref"
        // file once and caches it; any other Context type makes this cast throw
        // ClassCastException.
        return ((BaseApplication)context).getPrefs();
    }

    /**
     * Drops the cached images and default folder, so they are made again for the current settings.
     */
    public void clear() {
        drawableCache = null;
        resourceCache = null;
        defaultFolder = null;
    }

    /**
     * Resolved through the audio folder manager on first use and cached until clear; an empty
     * result is resolved again on each call.
     */
    public String getDefaultFolder()
    {
        if (StringUtil.isEmpty(defaultFolder)) {
            defaultFolder = getAudioFolders().resolveDefaultFolder();
        }
        return defaultFolder;
    }
    /**
     * Made once and kept across clear, so its scanned volumes and used-folder list survive a
     * clear.
     */
    public AudioFolderManager getAudioFolders() {
        if (audioFolders == null) {
            audioFolders = new AudioFolderManager(context, getAppLibrary());
        }
        return audioFolders;
    }
    public ImageCache getResourceCache() {
        if (resourceCache == null) {
            resourceCache = new ImageCache(context);
        }
        return resourceCache;
    }

    public Map<String, Drawable> getDrawableCache()
    {
        if (drawableCache == null) {
            drawableCache = new HashMap<>();
        }
        return drawableCache;
    }
}
