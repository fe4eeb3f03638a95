package org.renvaren.app.android.scripture.book;

import org.renvaren.app.android.common.dialogs.BaseWebFragment;
import org.renvaren.app.android.scripture.ScriptureActivity;
import org.renvaren.app.android.scripture.ScriptureContext;

public class ShareTextFragment extends BaseWebFragment {
    /**
     * Takes no arguments. The content depends only on the current key at load time.
     */
    public static ShareTextFragment newInstance() {
        ShareTextFragment frag = new ShareTextFragment();

        return frag;
    }

    private ScriptureContext getScriptureApp() {
        ScriptureContext scrapp;
        scrapp = ((ScriptureActivity) (activity.getApplicationContext())).getScriptureContext();
        return scrapp;
    }

    /**
     * The HTML is rebuilt from the current key each time content loads, so it follows the latest
     * selection.
     */
    @Override
    protected void loadContent() {
        String key;
        String html;

        key = getScriptureApp().getCurrentKey();
        html = getScriptureApp().getTextFormatter().formatText(key);
        getWebView().loadHtml(html);
    }
}
