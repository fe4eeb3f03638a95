package org.renvaren.app.lib.common.data;

/**
 * This class holds the space on the four sides of content, in CSS order.
 */
public class Insets {
    private final float top;
    private final float right;
    private final float bottom;
    private final float left;

    /**
     * The argument order is top, right, bottom, left, as in CSS; swapping two of them raises no
     * error.
     */
    public Insets(float top, float right, float bottom, float left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }
}
