package org.renvaren.app.lib.passage;

import java.util.ArrayList;

/**
 * The tokens of a page, or of the headers and titles of a book, in the order of the text.
 */
public class TokenList extends ArrayList<Token> {
}
