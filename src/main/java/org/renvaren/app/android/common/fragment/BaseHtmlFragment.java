package org.renvaren.app.android.common.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.renvaren.app.android.common.components.PageListener;
import org.renvaren.app.android.common.components.WebViewBase;
import org.renvaren.app.android.common.dialogs.BaseDownloadFragment;

/**
 * A screen that is one web view. initView sets the view up once it exists, loadContent fills it
 * each time the screen starts, and the links the page follows come to handleWebMessage.
 */
public class BaseHtmlFragment extends BaseDownloadFragment {
    protected Context context = null;
    private WebViewBase webView = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createWebView has to return a View, since the web view is cast to one and returned as
        // the screen.
        webView = createWebView();
        Rect insets = getPadding();
        // The insets are in dp
        ((View) webView).setPadding(dpToPixels(insets.left), dpToPixels(insets.top), dpToPixels(insets.right), dpToPixels(insets.bottom));
        // Only links are handled here; the other page callbacks keep their empty defaults.
        webView.setListener(new PageListener() {
            @Override
            public void onLinkClicked(String url) {
                handleWebMessage(url);
            }
        });
        // Runs after the listener is set, so a subclass may replace it there.
        initView();
        return (View) webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads again each time the screen starts, such as on returning to it, not only once.
        loadContent();
    }

    @Override
    public void onDestroyView() {
        // getWebView returns null from here until the view is made again.
        webView.destroyView();
        webView = null;
        super.onDestroyView();
    }

    protected WebViewBase getWebView() {
        return webView;
    }

    protected void initView() {
        webView.configure();
    }

    /**
     * Does nothing by default; subclasses load their page here.
     */
    protected void loadContent() {
    }

    /**
     * Does nothing by default; subclasses act on the messages (links) the page sends.
     */
    protected void handleWebMessage(String message) {
    }

    /**
     * Space in dp around the page.
     */
    protected Rect getPadding() {
        // An empty Rect is no padding.
        return new Rect();
    }
}
