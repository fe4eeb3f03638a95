package org.renvaren.app.lib.scripture.history;

import java.util.ArrayList;

/**
 * The places read lately, in the order they are shown.
 */
public class HistoryList extends ArrayList<HistoryItem> {
}
