package org.renvaren.app.lib.passage;

import java.util.HashMap;

/**
 * The HTML made for the pages of a book, by page number, kept until the book is cleared.
 */
public class PageCache extends HashMap<Integer, String> {
}
