/*
 * Writes a chapter's annotations as an XML string and gives the name of the file it belongs in.
 * writeAnnotations builds the document line by line with the inherited TextWriter appenders: an
 * XML declaration, an annotations root carrying the collection, book and chapter ids, one
 * annotation element per bookmark, highlight or note, and the closing tag. It then returns
 * getText(). fileName is static and needs no writer instance.
 */
package org.renvaren.app.lib.export;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.renvaren.app.lib.common.html.TextWriter;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Chapter;
import org.renvaren.app.lib.passage.Scripture;

public class XmlExporter extends TextWriter {

    /**
     * Joins the prefix a, the collection id, the book id and the chapter number from
     * getPaddedNumber(3) with hyphens, e.g. collection C01 and book MAT give a-C01-MAT-<padded
     * chapter>.xml.
     */
    public static String fileName(Scripture bookCollection, Book book, Chapter chapter) {
        StringBuilder fileName = new StringBuilder();
        fileName.append("a");
        fileName.append("-");
        fileName.append(bookCollection.getId());
        fileName.append("-");
        fileName.append(book.getBookId());
        fileName.append("-");
        fileName.append(chapter.getPaddedNumber(3));
        fileName.append(".xml");

        return fileName.toString();
    }

    /**
     * escapeText runs first, then each \n or \r\n becomes the two characters backslash and n so
     * the value stays on one line, e.g. a, CR, LF, b becomes the four characters a\nb.
     */
    private String escapeNewlines(String text) {
        text = escapeText(text);
        text = text.replaceAll("\\r?\\n", "\\\\n");
        return text;
    }

    public String writeAnnotations(Scripture bookCollection, Book book, Chapter chapter) {
        clear();

        // Write xml to string.
        appendLine("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        String bcAttribute = " bc=\"" + bookCollection.getId() + "\"";
        String bookAttribute = bcAttribute + " book=\"" + book.getBookId() + "\"";
        // Each attribute string extends the previous one, so chapterAttribute holds all three,
        // e.g. bc="C01" book="MAT" chapter="5".
        String chapterAttribute = bookAttribute + " chapter=\"" + chapter.getNumber() + "\"";
        appendLine("<annotations" + chapterAttribute + ">");

        AnnotationSet annotations = chapter.getAnnotations();
        // The four slots take type, section, colour and date in that order; colour and date are
        // passed as empty strings when they don't apply.
        String annotationAttributeStyle = "<annotation%s%s%s%s>";

        // Locale.US keeps the digits and separators fixed whatever the default locale; the time is
        // formatted in the JVM's default time zone.
        SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        for (Annotation annotation : annotations) {
            String annotationType = " type=\"" + annotation.getType().getTypeName() + "\"";
            String annotationSection = " section=\"" + annotation.getSectionId() + "\"";
            String annotationDate = "";
            if (annotation.hasDateModified())
                annotationDate = " date=\"" + isoDateFormat.format(annotation.getDateModified()) + "\"";
            String annotationColor;

            // Only BOOKMARK writes a title child and only HIGHLIGHT a color attribute; an
            // annotation of any other type produces no element at all.
            switch (annotation.getType()) {
                case BOOKMARK:
                    appendIndented(1, String.format(annotationAttributeStyle, annotationType, annotationSection, "", annotationDate));
                    if (annotation.hasTitle())
                        appendIndented(2, "<title>" + escapeNewlines(annotation.getTitle()) + "</title>");
                    if (annotation.hasText())
                        appendIndented(2, "<text>" + escapeNewlines(annotation.getText()) + "</text>");
                    appendIndented(1, "</annotation>");
                    break;
                case HIGHLIGHT:
                    annotationColor = " color=\"" + annotation.getColor() + "\"";
                    appendIndented(1, String.format(annotationAttributeStyle, annotationType, annotationSection, annotationColor, annotationDate));
                    if (annotation.hasText())
                        appendIndented(2, "<text>" + escapeNewlines(annotation.getText()) + "</text>");
                    appendIndented(1, "</annotation>");
                    break;
                case NOTE:
                    appendIndented(1, String.format(annotationAttributeStyle, annotationType, annotationSection, "", annotationDate));
                    if (annotation.hasText())
                        appendIndented(2, "<text>" + escapeNewlines(annotation.getText()) + "</text>");
                    appendIndented(1, "</annotation>");
                    break;
                default:
                    break;
            }
        }

        appendLine("</annotations>");

        return getText();
    }

}
