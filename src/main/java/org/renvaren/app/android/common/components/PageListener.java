package org.renvaren.app.android.common.components;

/**
 * Told what happens in a page shown by a web view: the page finished loading, a link was
 * followed, the page scrolled, the view closed. Each callback does nothing unless overridden.
 */
public class PageListener {
    /**
     * CustomisedWebView marks its page loaded just before calling this.
     */
    public void onPageFinished() {
    }

    /**
     * The view calls this for every link the page follows instead of loading it.
     */
    public void onLinkClicked(String url) {
    }

    public void onScrolled() {
    }

    /**
     * Called when the view is detached from its window.
     */
    public void onClose() {
    }
}
