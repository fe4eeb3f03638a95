// Stand-in for Crosswalk's org.xwalk.core.XWalkView (the Crosswalk web engine, not served):
// a plain android.webkit.WebView, with the Crosswalk calls the app makes mapped onto it.
package org.xwalk.core;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class XWalkView extends WebView {
    public XWalkView(Context context) {
        super(context);
    }

    /** Shows content as HTML with url as its base. */
    public void load(String url, String content) {
        // Content is always shown, even empty; Crosswalk loads url instead then.
        loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
    }

    public void setResourceClient(final XWalkResourceClient client) {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                client.onLoadFinished(XWalkView.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(XWalkView.this, url);
            }
        });
    }

    public void setUIClient(XWalkUIClient client) {
        setWebChromeClient(client);
    }

    public void onDestroy() {
        destroy();
    }
}
