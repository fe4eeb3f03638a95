package org.renvaren.app.android.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import org.renvaren.app.android.common.analytics.FirebaseAnalyticsLogger;
import org.renvaren.app.android.common.analytics.digest.S3DigestAnalytics;
import org.renvaren.app.android.common.components.CustomisedWebView;
import org.renvaren.app.android.common.components.WebViewBase;
import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.data.AnalyticsConfig;
import org.renvaren.app.lib.common.data.ProviderType;

/**
 * General application class that is extended for apps
 */
public abstract class BaseApplication extends Application {

    private Set<String> activeDownloads;
    private SharedPreferences prefs = null;
    private AppConfig coreContext;
    /** Toggle debug state */
    private boolean debugMode = false;
    /** Pending count */
    private int pending = 0;
    private UserStore userStore;
    private SettingsLoader settingsLoader;

    public void setPending(int value) {
        pending = value;
    }

    public void addDownload(String url) {
        activeDownloads.add(url);
    }

    public void setCoreContext(AppConfig value) { coreContext = value; }

    /**
     * Build the top level object that knows the app configuration
     * @return top level app wrapper
     */
    public abstract AppState createAppState();

    public boolean isDownloading(String url) {
        return activeDownloads.contains(url);
    }

    /**
     * Get the wrapper for the host object
     * @return object that wraps that app host
     */
    public abstract AppHostWrapper createHostWrapper();

    public void removeDownload(String url) {
        activeDownloads.remove(url);
    }

    public AppConfig getCoreContext() {
        return coreContext;
    }

    public SharedPreferences getPrefs() {
        if (prefs == null) {
            // Opened once on first use and then reused. SettingsLoader reads and writes through
            // this same instance.
            prefs = getSharedPreferences("pref", MODE_PRIVATE);
        }
        return prefs;
    }

    public boolean hasDownloads() {
        return activeDownloads.size() > 0;
    }

    public WebViewBase createWebView(AppConfig core, Context context) {
        return new CustomisedWebView(context);
    }

    /**
     * The default is null, so callers must allow for null unless a subclass overrides this.
     */
    public AppHost createAppHost() {
        return null;
    }

    public AppInitializer createInitializer() {
        return null;
    }

    /**
     * The analytics service of a provider of the app definition, set up with its parameters.
     */
    public AnalyticsListener createAnalyticsListener(AnalyticsConfig provider) {
        AnalyticsListener listener = (provider.getType() == ProviderType.FCBH_DIGEST)
                ? new S3DigestAnalytics(this) : new FirebaseAnalyticsLogger(this);
        listener.init(provider);
        return listener;
    }

    public boolean isEnabled() {
        // Goes through the core context, so setCoreContext must have been called first.
        return getCoreContext().getAppContext().getFonts().getGraphiteSettings().isEnabled();
    }


    /**
     * Get the platform specific loader for settings
     * @return loader
     */
    public abstract SettingsLoader createSettingsLoader();

    /**
     * The app's own settings loader, made on first use.
     */
    public SettingsLoader getSettingsLoader() {
        if (settingsLoader == null) {
            settingsLoader = createSettingsLoader();
        }
        return settingsLoader;
    }

    public UserStore getUserStore() {
        if (userStore == null) {
            // Built once with the core context current at that time. A later setCoreContext does
            // not rebuild it.
            userStore = new UserStore(this, getCoreContext());
        }
        return userStore;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void enableDebugMode() {
        this.debugMode = true;
    }

    public void disableDebugMode() {
        this.debugMode = false;
    }

    public int getPending() {
        return pending;
    }

    public boolean hasPending()
    {
        // Only positive counts are pending. A negative value given to setPending counts as none.
        return pending > 0;
    }

    public void clearPending()
    {
        pending = 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // activeDownloads exists only after onCreate. Download methods called before this throw
        // NullPointerException.
        activeDownloads = new HashSet<String>();
    }
}
