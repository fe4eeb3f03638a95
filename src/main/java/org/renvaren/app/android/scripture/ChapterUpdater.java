package org.renvaren.app.android.scripture;

import android.content.Context;

import org.renvaren.app.lib.export.Annotation;
import org.renvaren.app.lib.export.AnnotationSet;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Chapter;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.passage.VerseReference;

/**
 * Keeps the annotations, which each chapter holds: lists them all, deletes one, and takes in a
 * chapter's change.
 */
public class ChapterUpdater {
    private final AppContext library;

    public ChapterUpdater(Context context, AppContext library) {
        this.library = library;
    }

    /** All annotations of the library, book by book and chapter by chapter. */
    public AnnotationSet build() {
        AnnotationSet result = new AnnotationSet();
        for (Scripture scripture : library.getBooks()) {
            for (Book book : scripture.getBooks()) {
                if (book.hasIntroduction())
                    result.addAll(book.getIntroduction().getAnnotations());
                for (Chapter chapter : book.getPages())
                    result.addAll(chapter.getAnnotations());
            }
        }
        return result;
    }

    /** Removes the annotation from the chapter its reference names. */
    public void delete(Annotation annotation) {
        VerseReference reference = annotation.getReference();
        Scripture scripture = library.findScripture(reference.getBookCode());
        Book book = (scripture != null) ? scripture.findBook(reference.getBookId()) : null;
        Chapter chapter = (book != null) ? book.findChapter(reference.getChapterNumber()) : null;
        if (chapter != null && chapter.getAnnotations().remove(annotation))
            update(scripture, book, chapter);
    }

    /** Takes in the chapter's changed annotations, so that its page is drawn again with them. */
    public void update(Scripture scripture, Book book, Chapter chapter) {
        chapter.saveChanges();
    }
}
