// Stand-in for Crosswalk's org.xwalk.core.XWalkResourceClient (not served): the page-load
// callbacks of an XWalkView, which the app overrides; the defaults are Crosswalk's (no action,
// the view loads the link itself).
package org.xwalk.core;

public class XWalkResourceClient {
    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}
