package org.renvaren.app.android.scripture.e;

import android.graphics.Rect;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvaren.app.android.common.components.ObservableScrollView;
import org.renvaren.app.android.common.components.SelectorCell;

/**
 * One page of the selector popup (books, chapters or verses): a scroll view holding a layout of
 * cells, with the cells' screen rectangles cached for highlighting.
 */
public class SelectorPage {
    private final String titleKey;
    private final ObservableScrollView scrollView;
    private final LinearLayout layout;
    private final List<SelectorCell> cells = new ArrayList<>();
    /**
     * Keyed by the cells in the list; clearCells empties both together so no rectangle outlives
     * its cell.
     */
    private final Map<SelectorCell, Rect> cellRects = new HashMap<>();
    /**
     * Height and width stay 0 until set.
     */
    private int height;
    private int width;

    public SelectorPage(String titleKey, ObservableScrollView scrollView, LinearLayout layout) {
        this.titleKey = titleKey;
        this.scrollView = scrollView;
        this.layout = layout;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public ObservableScrollView getScrollView() {
        return scrollView;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    /**
     * The live list: changes made through it change the page.
     */
    public List<SelectorCell> getCells() {
        return cells;
    }

    public Map<SelectorCell, Rect> getCellRects() {
        return cellRects;
    }

    /** Removes the cells, their rectangles and the rows that held them. */
    public void clearCells() {
        cells.clear();
        cellRects.clear();
        // The rows go with the cells, leaving an empty layout to fill again.
        layout.removeAllViews();
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
