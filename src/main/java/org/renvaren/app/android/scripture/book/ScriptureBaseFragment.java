package org.renvaren.app.android.scripture.book;

import org.renvaren.app.android.common.dialogs.BaseDialogFragment;
import org.renvaren.app.android.scripture.ScriptureActivity;
import org.renvaren.app.android.scripture.audio.AppCache;
import org.renvaren.app.lib.passage.AppContext;

public abstract class ScriptureBaseFragment extends BaseDialogFragment {
    private AppContext project2;

    protected ScriptureActivity getScriptureApp() {
        ScriptureActivity scrapp;
        scrapp = (ScriptureActivity) getActivity().getApplicationContext();
        return scrapp;
    }

    /**
     * Null when no ScriptureActivity is available.
     */
    AppCache getAppCache() {
        ScriptureActivity app = getScriptureApp();
        AppCache appCache = app != null ? app.getAppCache() : null;
        return appCache;
    }

    protected AppContext getProject2() {
        // Cached after the first non-null result. A null result is not stored, so later calls try
        // again.
        if (project2 == null) {
            project2 = getScriptureApp() != null ? getScriptureApp().getAppContext() : null;
        }
        return project2;
    }
}
