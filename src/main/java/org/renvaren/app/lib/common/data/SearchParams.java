package org.renvaren.app.lib.common.data;

/**
 * This class holds the parameters of a text search.
 */
public class SearchParams {
    private String text; // text entered by the user
    /**
     * setText does not rebuild this, so the text and the pattern must be set together.
     */
    private String pattern; // regular expression built from the text
    private boolean wholeWords; // match whole words only
    private boolean accents; // accents must match
    /**
     * The limit starts at 0 until set, and no range is enforced here.
     */
    private int limit; // maximum number of results

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public boolean isWholeWords() {
        return wholeWords;
    }

    public void setWholeWords(boolean wholeWords) {
        this.wholeWords = wholeWords;
    }

    public boolean isAccents() {
        return accents;
    }

    public void setAccents(boolean accents) {
        this.accents = accents;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
