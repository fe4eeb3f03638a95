package org.renvaren.app.android.common.components;

import android.view.ViewGroup;

/**
 * A view that shows a page of HTML and reports the links followed in it.
 */
public interface HtmlView {
    /** Sets the view up for the app's pages (scripts on, no zoom controls). */
    void configure();

    /**
     * HTML text, not a URL; CustomisedWebView resolves its relative links against the assets
     * folder.
     */
    void loadHtml(String html);

    void setListener(PageListener listener);

    void disableOverScroll();

    void setLayoutParams(ViewGroup.LayoutParams params);

    void setBackgroundColor(int color);
}
