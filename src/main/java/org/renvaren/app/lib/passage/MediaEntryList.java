/*
 * Holds a book's media entries in the order they are added.
 */
package org.renvaren.app.lib.passage;

import java.util.ArrayList;

public class MediaEntryList extends ArrayList<MediaEntry> {
}
