package org.renvaren.app.android.scripture.book;

import org.renvaren.app.android.common.components.SharingManager;
import org.renvaren.app.android.common.fragment.BaseHtmlFragment;
import org.renvaren.app.android.scripture.AppState;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.lib.common.util.StringUtil;

public class ShareTextFragment extends BaseHtmlFragment {
    /**
     * Takes no arguments. The content depends only on the current verse text at load time.
     */
    public static ShareTextFragment newInstance() {
        return new ShareTextFragment();
    }

    private AppState getAppState() {
        return ((ScriptureApp) (activity.getApplicationContext())).getAppState();
    }

    /**
     * The HTML is rebuilt from the current verse text each time content loads, so it follows the
     * latest selection.
     */
    @Override
    protected void loadContent() {
        String text;
        String html;

        text = getAppState().getCurrentVerseText();
        html = getAppState().getRenderer().formatText(text);
        getWebView().loadHtml(html);
    }

    /** A tap on the text shares it. */
    @Override
    protected void handleWebMessage(String message) {
        if (StringUtil.getLinkPath(message).equals("SHARE"))
            new SharingManager(activity, getProject()).shareText(localize("Share_Via"), getAppState().getCurrentVerseText());
    }
}
