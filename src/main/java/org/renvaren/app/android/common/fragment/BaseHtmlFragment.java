package org.renvaren.app.android.common.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.renvaren.app.android.common.components.HtmlView;
import org.renvaren.app.android.common.components.PageListener;
import org.renvaren.app.android.common.components.WebViewBase;
import org.renvaren.app.android.common.dialogs.BaseDownloadFragment;

/**
 * A screen that is one web view. initView sets the view up once it exists, loadContent fills it
 * each time the screen starts, and the links the page follows come to onLinkClicked.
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
        webView = createNavigator();
        Rect insets = getContentInsets();
        // getColor turns dp into pixels
        ((View) webView).setPadding(getColor(insets.left), getColor(insets.top), getColor(insets.right), getColor(insets.bottom));
        webView.setPageListener(new PageListener() {
            @Override
            public void onLinkClicked(String url) {
                BaseHtmlFragment.this.onLinkClicked(url);
            }
        });
        initView();
        return (View) webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadContent();
    }

    @Override
    public void onDestroyView() {
        webView.release();
        webView = null;
        super.onDestroyView();
    }

    protected WebViewBase getWebView() {
        return webView;
    }

    protected HtmlView getHtmlView() {
        return webView;
    }

    protected void initView() {
        webView.initialize();
    }

    /**
     * Does nothing by default; subclasses load their page here.
     */
    protected void loadContent() {
    }

    /**
     * Hands the link to handleWebMessage by default.
     */
    protected void onLinkClicked(String url) {
        handleWebMessage(url);
    }

    /**
     * Does nothing by default; subclasses act on the messages (links) the page sends.
     */
    protected void handleWebMessage(String message) {
    }

    /**
     * Space in dp around the page; getPadding by default.
     */
    protected Rect getContentInsets() {
        return getPadding();
    }

    protected Rect getPadding() {
        return new Rect();
    }
}
