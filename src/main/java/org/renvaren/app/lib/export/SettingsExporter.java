/*
 * Builds one XML document from the annotations given to setAnnotations, which must be called
 * before run because run walks that set. Each annotation becomes an annotation element whose
 * attributes give its type, collection, book, chapter and section, with colour and date added only
 * when they are present. Its child elements hold the escaped title and text when these have
 * content. run clears the writer first, so each call returns only the current set.
 */
package org.renvaren.app.lib.export;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.renvaren.app.lib.common.html.TextWriter;
import org.renvaren.app.lib.common.task.TaskWorker;
import org.renvaren.app.lib.passage.VerseReference;

/**
 * Exports a set of annotations as one XML document, each annotation carrying its place (bc,
 * book, chapter, section) as attributes beside those that XmlExporter writes.
 */
public class SettingsExporter extends TextWriter implements TaskWorker {
    private AnnotationSet annotations;

    public void setAnnotations(AnnotationSet annotations) {
        this.annotations = annotations;
    }

    @Override
    public String run() {
        // A fixed US locale keeps the date digits and layout the same whatever the device locale
        // is.
        SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        clear();
        appendLine("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        appendLine("<annotations>");
        for (Annotation annotation : annotations) {
            VerseReference reference = annotation.getReference();
            String attributes = " type=\"" + annotation.getType().getTypeName() + "\" bc=\"" + reference.getCollectionId()
                    + "\" book=\"" + reference.getBookId() + "\" chapter=\"" + reference.getChapter()
                    + "\" section=\"" + annotation.getSectionId() + "\"";
            if (annotation.getColor() != null)
                attributes += " color=\"" + annotation.getColor() + "\"";
            // When no date is set, the date attribute is left out rather than written empty.
            if (annotation.hasDateModified())
                attributes += " date=\"" + isoDateFormat.format(annotation.getDateModified()) + "\"";
            appendIndented(1, "<annotation" + attributes + ">");
            if (annotation.hasTitle())
                appendIndented(2, "<title>" + escapeText(annotation.getTitle()) + "</title>");
            if (annotation.hasText())
                appendIndented(2, "<text>" + escapeText(annotation.getText()) + "</text>");
            appendIndented(1, "</annotation>");
        }
        appendLine("</annotations>");
        return getText();
    }
}
