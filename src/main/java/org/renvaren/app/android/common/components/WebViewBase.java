package org.renvaren.app.android.common.components;

/**
 * A web view the app shows its pages in, whatever engine draws them. The default methods are the
 * other names the screens use for the same steps.
 */
public interface WebViewBase extends HtmlView {
    /** Sets the view up for the app's pages (scripts on, no zoom controls). */
    void configure();

    void loadUrl(String url);

    void loadHtml(String html);

    void clearPage();

    void reload();

    void evaluateScript(String script);

    void setListener(PageListener listener);

    void bindInterface(PageListener listener, Object resource, String name);

    void scrollToY(int y, boolean animate);

    int getScrollYPosition();

    float getScale();

    boolean isPageLoaded();

    void onScrolled();

    void onResume();

    void disableOverScroll();

    void setScrollbarFadingEnabled(boolean enabled);

    void destroyView();

    void destroy();

    default void initSettings() { configure(); }

    default void initClient() { configure(); }

    default void setupClient() { configure(); }

    default void init() { configure(); }

    @Override
    default void initialize() { configure(); }

    @Override
    default void enableJavaScript() { configure(); }

    @Override
    default void initializeForPopup() {
        configure();
        disableOverScroll();
    }

    default void setPageListener(PageListener listener) { setListener(listener); }

    @Override
    default void setLinkListener(PageListener listener) { setListener(listener); }

    @Override
    default void loadContent(String html) { loadHtml(html); }

    default void clear() { clearPage(); }

    default void clearContent() { clearPage(); }

    default void runScript(String script) { evaluateScript(script); }

    default void release() { destroyView(); }
}
