/*
 * Passes each scroll change of a ScrollView to one optional listener after the platform has
 * handled it. A new listener replaces the old one, and null stops the reports.
 */
package org.renvaren.app.android.common.components;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to a listener.
 */
public class ObservableScrollView extends ScrollView {
    private ScrollViewListener listener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
