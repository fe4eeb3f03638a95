package org.renvaren.app.lib.common.data;

import java.util.ArrayList;

/**
 * This class holds the images of the page border and the border size.
 */
public class Notes extends ArrayList<BorderImage> {
    /**
     * The border size is kept apart from the images and stays 0 until set.
     */
    private int borderWidth;
    private int borderHeight;

    /**
     * Adds a border image.
     *
     * @param pos    position of the image
     * @param orient orientation the image is for
     * @return the new image
     */
    public BorderImage addBorderImage(BorderPosition pos, Orientation orient) {
        // Images keep the order they were added, and the same position and orientation may be
        // added twice.
        BorderImage image = new BorderImage(pos, orient);
        add(image);
        return image;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setBorderHeight(int borderHeight) {
        this.borderHeight = borderHeight;
    }
}
