/*
 * Holds one annotation's book, chapter number and ProjectInfo content; the constructor sets all
 * three and the getters only read them, since there are no setters.
 */
package org.renvaren.app.lib.annotation;

import org.renvaren.app.lib.common.data.ProjectInfo;
import org.renvaren.app.lib.passage.Book;

public class Annotation {
    private Book book;
    private int chapter;
    private ProjectInfo content;

    public Annotation(Book book, int chapter, ProjectInfo info) {
        this.book = book;
        this.chapter = chapter;
        content = info;
    }

    public Book getBook() { return book; }
    public ProjectInfo getContent() { return content; }
    public int getChapter() { return chapter; }
}
