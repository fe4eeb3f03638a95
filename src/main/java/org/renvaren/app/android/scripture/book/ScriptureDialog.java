package org.renvaren.app.android.scripture.book;

import org.renvaren.app.android.common.components.HtmlView;
import org.renvaren.app.android.common.files.DisplayUtils;
import org.renvaren.app.android.scripture.audio.AudioController;

/**
 * A dialog of the reader that shows a page of HTML.
 */
public abstract class ScriptureDialog extends ScriptureBaseFragment {
    protected HtmlView createContentView() {
        return createNavigator();
    }

    protected int dipToPixels(int dp) {
        return DisplayUtils.dpToPx(getActivity(), dp);
    }

    protected AudioController getAudio() {
        return getScriptureApp().getAudioController();
    }

    /** A full-screen dialog has nothing behind it to dim. */
    protected boolean shouldDimBackground() {
        return !isFullScreen();
    }
}
