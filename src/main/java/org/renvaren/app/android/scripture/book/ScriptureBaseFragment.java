/*
 * Base dialog fragment giving subclasses the hosting ScriptureApp, taken from the attached
 * activity's application context, along with its audio folder manager and library.
 */
package org.renvaren.app.android.scripture.book;

import org.renvaren.app.android.common.AudioFolderManager;
import org.renvaren.app.android.common.dialogs.BaseDialogFragment;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.lib.passage.AppContext;

public abstract class ScriptureBaseFragment extends BaseDialogFragment {
    private AppContext library;

    protected ScriptureApp getScriptureApp() {
        return (ScriptureApp) getActivity().getApplicationContext();
    }

    /**
     * Null when no ScriptureApp is available.
     */
    AudioFolderManager getAppCache() {
        ScriptureApp app = getScriptureApp();
        return app != null ? app.getAppCache() : null;
    }

    protected AppContext getLibrary() {
        if (library == null) {
            // Cached after the first non-null lookup; a null result is looked up again on the next
            // call.
            library = getScriptureApp() != null ? getScriptureApp().getLibrary() : null;
        }
        return library;
    }
}
