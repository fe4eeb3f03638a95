/*
 * An ArrayList of Annotation whose createAnnotation builds an annotation from a book, chapter and
 * content, appends it to the end and returns it.
 */
package org.renvaren.app.lib.annotation;

import java.util.ArrayList;

import org.renvaren.app.lib.common.data.ProjectInfo;
import org.renvaren.app.lib.passage.Book;

public class AnnotationList extends ArrayList<Annotation> {
    public Annotation createAnnotation(Book book, int chapter, ProjectInfo info) {
        Annotation annotation = new Annotation(book, chapter, info);
        add(annotation);
        return annotation;
    }
}
