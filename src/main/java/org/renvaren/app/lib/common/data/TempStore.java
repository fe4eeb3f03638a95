package org.renvaren.app.lib.common.data;

import java.util.HashMap;

/**
 * This class holds values kept only while a book is loaded.
 */
public class TempStore extends HashMap<String, String> {
}
