package org.renvaren.app.android.common.components;

import android.view.ViewGroup;

/**
 * A view that shows a page of HTML and reports the links followed in it.
 */
public interface HtmlView {
    void setLinkListener(PageListener listener);

    void enableJavaScript();

    void initialize();

    void initializeForPopup();

    void loadContent(String html);

    void setLayoutParams(ViewGroup.LayoutParams params);

    void setBackgroundColor(int color);
}
