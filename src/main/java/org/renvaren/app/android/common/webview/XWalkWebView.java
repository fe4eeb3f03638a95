/*
 * Adapts a Crosswalk XWalkView to the app's WebViewBase interface, so pages can be shown, scrolled
 * and scripted through one set of calls. Loading a page clears the loaded flag and stops any
 * running scroll animation; the resource client installed by setListener sets the flag again when
 * loading finishes and passes that event and link taps to the listener. One animator field is
 * shared, so each new scroll, clear or load cancels the previous animation. setListener, or
 * bindInterface, has to run before the finish event and link taps can reach the listener.
 */
package org.renvaren.app.android.common.webview;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;

import org.renvaren.app.android.common.components.PageListener;
import org.renvaren.app.android.common.components.WebViewBase;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class XWalkWebView extends XWalkView implements WebViewBase {

    private PageListener listener = null;
    /**
     * True from a finished load until the next loadUrl call; read by isPageLoaded.
     */
    private boolean pageLoaded = false;
    private ObjectAnimator scrollAnimator = null;

    public XWalkWebView(Context context) {
        super(context);
    }

    // private methods

    private void cancelScrollAnimation() {
        if (scrollAnimator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                scrollAnimator.cancel();
            }
            scrollAnimator = null;
        }
    }

    // public methods

    @Override
    public void clearPage() {
        cancelScrollAnimation();
        // Goes through loadUrl, so the loaded flag is reset as for any other page.
        loadUrl("");
    }

    @Override
    @SuppressLint("NewApi")
    public void scrollToY(int y, boolean animate) {
        if (animate && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Log.i("XWalkView", "Animated scroll to Y position: " + Integer.toString(y));
            int currentY = getScrollYPosition();
            cancelScrollAnimation();
            // Animates the scrollY property from the current offset to y over 800 ms; cancelling
            // first keeps an earlier animation from still driving scrollY.
            scrollAnimator = ObjectAnimator.ofInt(this, "scrollY", new int[] {currentY, y});
            scrollAnimator.setDuration(800);
            scrollAnimator.start();
        } else {
            Log.i("XWalkView", "Non-animated scroll to Y position: " + Integer.toString(y));
            // Used without animation, and below Jelly Bean even when animation was asked for; the
            // horizontal offset is set to 0.
            scrollTo(0, y);
        }
    }

    @Override
    public void loadUrl(String url) {
        // Reset before loading so isPageLoaded reports false until the resource client sees this
        // load finish.
        pageLoaded = false;
        cancelScrollAnimation();
        load("file:///android_asset/", url);
    }

    @Override
    public void loadHtml(String html) {
        // loadUrl above already takes the page's content.
        loadUrl(html);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void configure() {
        getSettings().setJavaScriptEnabled(true);
    }

    // WebViewBase methods

    @Override
    public void setListener(PageListener listener) {
        this.listener = listener;
        // Each call installs a new resource client; its callbacks read the listener field when
        // they fire, so a later setListener also redirects them.
        setResourceClient(new XWalkResourceClient(this) {
            @Override
            public void onLoadFinished(XWalkView view, String url) {
                pageLoaded = true;
                XWalkWebView.this.listener.onPageFinished();
            }

            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                XWalkWebView.this.listener.onLinkClicked(url);
                // Returning true keeps the view from navigating itself, so every link goes to the
                // listener instead.
                return true;
            }
        });

        setUIClient(new XWalkUIClient(this) {});
    }

    @Override
    public void bindInterface(PageListener listener, Object resource, String name) {
        setListener(listener);
        // The listener and its resource client are set before the script object is added under
        // name.
        addJavascriptInterface(resource, name);
    }

    @Override
    public void destroyView() {
        onDestroy();
    }

    @Override
    public void evaluateScript(String script) {
        evaluateJavascript(script, null);
    }

    @Override
    public void onScrolled() {}

    @Override
    public boolean isPageLoaded() {
        return pageLoaded;
    }

    @Override
    public void onResume() {}

    @Override
    public void disableOverScroll() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public float getScale() {
        // Returns the screen density rather than page zoom, for example 2.0 on a 320 dpi screen.
        return getResources().getDisplayMetrics().density;
    }

    @Override
    public int getScrollYPosition() {
        return computeVerticalScrollOffset();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Runs for both user and animated scrolls; the listener is only told once one has been
        // set.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrolled();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
    	super.setBackgroundColor(color);
    }

    @Override
    public void setScrollbarFadingEnabled(boolean enabled) {
    	super.setScrollbarFadingEnabled(enabled);
    }

}
