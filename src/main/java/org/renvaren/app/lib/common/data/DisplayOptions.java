package org.renvaren.app.lib.common.data;

/**
 * This class holds how search results are shown.
 */
public class DisplayOptions {
    /**
     * This is the number of results found, not a limit, and it stays 0 until set.
     */
    private int count; // number of results found

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
