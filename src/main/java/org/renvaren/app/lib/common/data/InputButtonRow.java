package org.renvaren.app.lib.common.data;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents one row of input buttons. Each button is a pair of the text it inserts
 * and the label it shows.
 */
public class InputButtonRow {
    private final List<LabelPair> pairs = new ArrayList<LabelPair>();

    /**
     * Adds a button.
     *
     * @param text button text, either "text" or "text|label"
     */
    public void addButton(String text) {
        // The raw "text" or "text|label" string is passed on unsplit, and buttons keep the order
        // they were added.
        pairs.add(new LabelPair(text));
    }

    public List<LabelPair> getPairs() {
        return pairs;
    }
}
