package org.renvaren.app.lib.common.data;

/**
 * This class represents one image of the page border: its position, the orientation it is for,
 * and its file.
 */
public class BorderImage {
    /**
     * Position and orientation are fixed at construction; only the file name is set later.
     */
    private final BorderPosition position;
    private final Orientation orientation;
    private String fileName;

    public BorderImage(BorderPosition position, Orientation orientation) {
        this.position = position;
        this.orientation = orientation;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
