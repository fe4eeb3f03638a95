package org.renvaren.app.lib.common.data;

/**
 * This class represents an image page. Its name is the file name of its source.
 */
public class Page {
    private String source; // file name of the image
    private int width; // width in pixels
    private int height; // height in pixels

    /**
     * The name is the source file name, so it is null until setSource is called.
     */
    public String getName() {
        return source;
    }

    public void setSource(String fileName) {
        this.source = fileName;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
