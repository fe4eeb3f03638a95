package org.renvaren.app.lib.common.data;

/**
 * This class holds the publishing settings of the app.
 */
public class Options {
    /**
     * The mode starts as NONE, so an unset mode never reads as null.
     */
    private PublishingMode mode = PublishingMode.NONE; // how the app is published
    private String url; // address the app is published at

    public void setMode(PublishingMode mode) {
        this.mode = mode;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
