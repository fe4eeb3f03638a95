package org.renvaren.app.android.common.components;

/**
 * A web view the app shows its pages in, whatever engine draws them.
 */
public interface WebViewBase extends HtmlView {
    /**
     * loadUrl, reload, getScale, onResume and setScrollbarFadingEnabled match WebView methods, so
     * CustomisedWebView has them from its base class.
     */
    void loadUrl(String url);

    void clearPage();

    void reload();

    void evaluateScript(String script);

    void bindInterface(PageListener listener, Object resource, String name);

    void scrollToY(int y, boolean animate);

    int getScrollYPosition();

    float getScale();

    boolean isPageLoaded();

    void onScrolled();

    void onResume();

    void setScrollbarFadingEnabled(boolean enabled);

    void destroyView();
}
