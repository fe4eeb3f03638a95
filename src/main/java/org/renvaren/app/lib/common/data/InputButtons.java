package org.renvaren.app.lib.common.data;

import java.util.ArrayList;

/**
 * This class holds the rows of input buttons shown with the search entry.
 */
public class InputButtons extends ArrayList<InputButtonRow> {
    /**
     * Appends a new empty row.
     *
     * @return the new row
     */
    public InputButtonRow addRow() {
        InputButtonRow row = new InputButtonRow();
        // Rows are appended, so their order follows the calls to addRow.
        add(row);
        return row;
    }
}
