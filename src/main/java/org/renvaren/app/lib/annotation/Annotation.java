package org.renvaren.app.lib.annotation;

import org.renvaren.app.lib.common.data.ProjectInfo;
import org.renvaren.app.lib.passage.Book;

/**
 * Ties a book and chapter number to project info. All three are set once in the constructor and
 * have no setters.
 */
public class Annotation {
    private Book reference;
    private int chapter;
    private ProjectInfo content;

    public Annotation(Book selectedBook, int contextChapter, ProjectInfo info) {
        reference = selectedBook;
        chapter = contextChapter;
        content = info;
    }

    public Book getReference() { return reference; }
    public ProjectInfo getContent() { return content; }
    public int getChapter() { return chapter; }
}
