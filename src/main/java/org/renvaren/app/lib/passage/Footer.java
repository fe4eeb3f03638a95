package org.renvaren.app.lib.passage;

import java.util.HashMap;

/**
 * Footer text of a book or a book collection, by language code.
 */
public class Footer extends HashMap<String, String> {
}
