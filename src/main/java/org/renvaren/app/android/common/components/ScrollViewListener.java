package org.renvaren.app.android.common.components;

/**
 * Told each time an ObservableScrollView scrolls.
 */
public interface ScrollViewListener {
    /**
     * x and y are the new scroll offsets, oldx and oldy the ones before, in pixels.
     */
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
