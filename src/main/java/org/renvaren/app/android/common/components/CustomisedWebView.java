/*
 * Implements WebViewBase on the platform WebView. configure turns on scripts, DOM storage and file
 * access. pageLoaded is cleared by each loadHtml and set by the client's onPageFinished, so
 * isPageLoaded reports whether the last page finished. setListener installs the WebViewClient that
 * carries page events to the listener; scroll changes and detaching from the window go to the same
 * listener.
 */
package org.renvaren.app.android.common.components;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's web view on the platform's own WebView. Pages are loaded with the assets folder as
 * their base, and every link the page follows goes to the page listener instead.
 */
public class CustomisedWebView extends WebView implements WebViewBase {
    /**
     * Set by setListener and bindInterface; the scroll and close callbacks check it for null.
     */
    private PageListener listener = null;
    private boolean pageLoaded = false;

    public CustomisedWebView(Context context) {
        super(context);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void configure() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);
    }

    @Override
    public void loadHtml(String html) {
        // Cleared first so isPageLoaded stays false until onPageFinished for this page.
        pageLoaded = false;
        loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }

    @Override
    public void clearPage() {
        // Goes through loadHtml, so the load flag is reset as for any page.
        loadHtml("");
    }

    @Override
    public void evaluateScript(String script) {
        evaluateJavascript(script, null);
    }

    @Override
    public void setListener(PageListener listener) {
        this.listener = listener;
        // A new client is made on each call and replaces the earlier one.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
                CustomisedWebView.this.listener.onPageFinished();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CustomisedWebView.this.listener.onLinkClicked(url);
                // Returning true cancels the navigation, so the page stays and the listener
                // decides what the link does.
                return true;
            }
        });
    }

    @Override
    public void bindInterface(PageListener listener, Object resource, String name) {
        setListener(listener);
        // The object is exposed to page scripts under the given name.
        addJavascriptInterface(resource, name);
    }

    @Override
    public void scrollToY(int y, boolean animate) {
        if (animate) {
            // Animates the scrollY property from the current offset to y over 800 ms; the other
            // branch jumps at once, with x fixed at 0.
            ObjectAnimator.ofInt(this, "scrollY", getScrollY(), y).setDuration(800).start();
        } else {
            scrollTo(0, y);
        }
    }

    @Override
    public int getScrollYPosition() {
        return getScrollY();
    }

    @Override
    public boolean isPageLoaded() {
        return pageLoaded;
    }

    @Override
    public void onScrolled() {
        if (listener != null) {
            listener.onScrolled();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every change reaches the listener, whether from the user or from scrollToY.
        onScrolled();
    }

    @Override
    public void disableOverScroll() {
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public void destroyView() {
        destroy();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Tells the listener the view is closing.
        if (listener != null) {
            listener.onClose();
        }
    }
}
