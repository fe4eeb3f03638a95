// Stand-in for Crosswalk's org.xwalk.core.XWalkUIClient (not served): the browser-UI callbacks of
// an XWalkView, here the WebView's own WebChromeClient.
package org.xwalk.core;

import android.webkit.WebChromeClient;

public class XWalkUIClient extends WebChromeClient {
    public XWalkUIClient(XWalkView view) {
    }
}
