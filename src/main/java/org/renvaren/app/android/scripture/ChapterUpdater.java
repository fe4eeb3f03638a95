package org.renvaren.app.android.scripture;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.renvaren.app.lib.export.Annotation;
import org.renvaren.app.lib.export.AnnotationSet;
import org.renvaren.app.lib.export.XmlExporter;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Chapter;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.passage.VerseReference;
import org.renvaren.app.lib.scripture.export.AnnotationType;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Keeps the annotations, which each chapter holds and which are stored one file a chapter in the
 * app's files folder, as XmlExporter writes them: lists them all, deletes one, takes in a
 * chapter's change, and reads them back when the library is loaded.
 */
public class ChapterUpdater {
    private final Context context;
    private final AppContext library;

    public ChapterUpdater(Context context, AppContext library) {
        this.context = context;
        this.library = library;
    }

    /** All annotations of the library, book by book and chapter by chapter. */
    public AnnotationSet build() {
        AnnotationSet result = new AnnotationSet();
        for (Scripture scripture : library.getBooks()) {
            for (Book book : scripture.getBooks()) {
                for (Chapter chapter : chaptersOf(book))
                    result.addAll(chapter.getAnnotations());
            }
        }
        return result;
    }

    /** The book's introduction, when it has one, and its chapters. */
    private static List<Chapter> chaptersOf(Book book) {
        List<Chapter> chapters = new ArrayList<>();
        // The introduction comes before the chapters, so build and load see it first.
        if (book.hasIntroduction())
            chapters.add(book.getIntroduction());
        chapters.addAll(book.getPages());
        return chapters;
    }

    /** Removes the annotation from the chapter its reference names. */
    public void delete(Annotation annotation) {
        VerseReference reference = annotation.getReference();
        Scripture scripture = library.findBookById(reference.getCollectionId());
        Book book = (scripture != null) ? scripture.findBook(reference.getBookId()) : null;
        Chapter chapter = (book != null) ? book.findPage(reference.getChapter()) : null;
        // remove is true only when the chapter held the annotation, so the file is rewritten only
        // after a real change. An unknown collection, book or chapter leaves everything as it is.
        if (chapter != null && chapter.getAnnotations().remove(annotation))
            update(scripture, book, chapter);
    }

    private File getFile(Scripture scripture, Book book, Chapter chapter) {
        return new File(context.getFilesDir(), XmlExporter.fileName(scripture, book, chapter));
    }

    /** Stores the chapter's changed annotations, or deletes its file when none are left. */
    public void update(Scripture scripture, Book book, Chapter chapter) {
        File file = getFile(scripture, book, chapter);
        if (chapter.getAnnotations().isEmpty()) {
            // With no annotations left the file goes, so load finds no file for the chapter and
            // reads nothing back.
            file.delete();
        } else {
            // Opening the stream replaces the whole file, which then holds the chapter's full
            // list, not just the change.
            try (FileOutputStream stream = new FileOutputStream(file)) {
                stream.write(new XmlExporter().writeAnnotations(scripture, book, chapter).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.e("Annotations", "Could not write " + file + ": " + e.getMessage());
            }
        }
        // Runs after either branch, also when the write failed and was only logged.
        chapter.saveChanges();
    }

    /** Reads the stored annotations of each chapter and introduction of the library into it. */
    public void load() {
        for (Scripture scripture : library.getBooks()) {
            for (Book book : scripture.getBooks()) {
                for (Chapter chapter : chaptersOf(book)) {
                    // Chapters without a file are skipped. read adds to the chapter's list without
                    // clearing it, so a second load over the same library would add every
                    // annotation again.
                    if (getFile(scripture, book, chapter).exists())
                        read(scripture, book, chapter);
                }
            }
        }
    }

    /** Reads a file that XmlExporter wrote: its text's "\n" are the line breaks. */
    private void read(Scripture scripture, Book book, Chapter chapter) {
        File file = getFile(scripture, book, chapter);
        SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            // Every annotation element of the document, at any depth, in document order.
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("annotation");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element node = (Element) nodes.item(i);
                String section = node.getAttribute("section");
                Annotation annotation = new Annotation(AnnotationType.fromName(node.getAttribute("type")),
                        new VerseReference(scripture.getId(), book.getBookId(), chapter.getNumber(), section), section);
                if (node.hasAttribute("date"))
                    annotation.setDateModified(isoDateFormat.parse(node.getAttribute("date")));
                if (node.hasAttribute("color"))
                    annotation.setColor(node.getAttribute("color"));
                annotation.setTitle(getText(node, "title"));
                annotation.setText(getText(node, "text"));
                chapter.getAnnotations().add(annotation);
            }
        } catch (IOException | SAXException | ParserConfigurationException | ParseException e) {
            Log.e("Annotations", "Could not read " + file + ": " + e.getMessage());
        }
    }

    private static String getText(Element node, String name) {
        NodeList list = node.getElementsByTagName(name);
        // Takes the first element of that name anywhere below the annotation, or null when there
        // is none. The stored two characters backslash and n become a line break again, so stored
        // "a\nb" reads as two lines.
        return (list.getLength() > 0) ? list.item(0).getTextContent().replace("\\n", "\n") : null;
    }
}
