package org.renvaren.app.lib.common.data;

import java.util.List;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class represents a pair of labels for a comparison, the first being the target name and the
 * second being the label that is used as the display value.
 */
public class LabelPair {
    /**
     * When the text has no usable separator, both fields hold the same string.
     */
    private String first; // target name (to be stored internally)
    private String second; // label to display

    /**
     * Constructs a new name-label pair that is initialized with the specified text.
     * If the text has a vertical slash separator, it is used to split the text into the two items.
     * Otherwise, both labels are set to the text specified.
     *
     * @param text text for the name and label
     */
    public LabelPair(String text) {
        // Text that starts with "|" is not split, so "|x" keeps the whole string, bar included, as
        // both name and label.
        if (text.contains("|") && !text.startsWith("|")) {
            List<String> list = StringUtil.split(text, '|');
            // For "key | Label", first becomes "key" and second becomes "Label". Only the first
            // two parts are used.
            first = list.get(0).trim();
            if (list.size() > 1) {
                text = list.get(1).trim();
            } else {
                // When the split produces only one part, for example "key|", the name is also
                // the label.
                text = first;
            }
        } else {
            // The unsplit path does not trim, while the split path does.
            first = text;
        }
        second = text;
    }

    /**
     * Gets the name item of the name-label pair
     *
     * @return name item
     */
    public String getFirst() {
        return first;
    }

    /**
     * Gets the label item of the name-label pair
     *
     * @return label item
     */
    public String getSecond() {
        return second;
    }
}
