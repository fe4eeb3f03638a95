package org.renvaren.app.android.common.components;

import android.content.Context;
import android.widget.TextView;

/**
 * A text cell used as a button; it remembers the background colour last set, so a highlight can
 * be undone.
 */
public class SelectorCell extends TextView {
    /**
     * 0 until a colour is set through setBackgroundColor.
     */
    private int backColor = 0;

    public SelectorCell(Context context) {
        super(context);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only colours set through this method are remembered; a drawable background leaves
        // backColor as it was.
        backColor = color;
        super.setBackgroundColor(color);
    }

    public int getBackColor() {
        return backColor;
    }
}
