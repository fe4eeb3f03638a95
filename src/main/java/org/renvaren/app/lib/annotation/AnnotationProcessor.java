/*
 * Loads a media clip's annotation text, hands the lines to PassageParser, and keeps a first-in,
 * first-out queue of pending annotations. processAnnotation is the guarded entry point: it goes on
 * to resolveAnnotationSource only for a non-null chapter whose clip has a name and no items yet.
 * resolveAnnotationSource may first derive a .txt path for the clip's head resource. It then picks
 * the reader by the clip's source: FOLDER reads that path directly, and anything else goes through
 * the FileTextReader context via applyReference. Subclasses supply how a file name is taken from a
 * path and how a path is built for a book and entry.
 */
package org.renvaren.app.lib.annotation;

import java.util.List;

import org.renvaren.app.lib.common.FileTextReader;
import org.renvaren.app.lib.common.data.Entry;
import org.renvaren.app.lib.common.data.EntryType;
import org.renvaren.app.lib.common.util.BaseFileUtils;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.passage.parser.PassageParser;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Chapter;
import org.renvaren.app.lib.passage.MediaClip;
import org.renvaren.app.lib.settings.Preferences;

public abstract class AnnotationProcessor {
    /**
     * Reader that applyReference uses for compressed reads and entry listings; subclasses reach it
     * through getContext.
     */
    protected FileTextReader context;
    /**
     * Supplies isCompressed, resolveResource and the text source that getDocumentSettings returns.
     */
    protected AppContext project;
    /**
     * Queue filled at the back by addAnnotations and drained from the front by pollAnnotation.
     */
    private AnnotationList pending;

    public AnnotationProcessor(AppContext appContext, FileTextReader folderContext) {
        project = appContext;
        context = folderContext;
        pending = new AnnotationList();
    }

    public abstract String getFileName(String filePath);
    public abstract String buildFilePath(Book book, Entry entry, String fileName);

    /**
     * Reads the file at filePath through the static FileTextReader.readLines, not through the
     * context; resolveAnnotationSource uses it when the clip's source is FOLDER, and it returns
     * false when no lines come back.
     */
    private boolean applyCachedNotes(String filePath, MediaClip mediaClip, List<String> chapterBreaks) {
        PassageParser parser = new PassageParser();
        List<String> lines;

        lines = FileTextReader.readLines(filePath);
        if (lines != null) {
            parser.parse(lines, mediaClip, chapterBreaks);
            return true;
        }

        return false;
    }

    public void addAnnotations(AnnotationList list) {
        pending.addAll(list);
    }

    /**
     * Projects whose files are compressed read the named file's lines; other projects list
     * entries instead. Returns false when nothing was read.
     */
    protected boolean applyReference(MediaClip mediaClip, List<String> chapterBreaks) {
        PassageParser parser = new PassageParser();
        List<String> lines;
        String fileName;

        // The clip name goes through the subclass's getFileName before either kind of read.
        fileName = getFileName(mediaClip.getName());
        if (project.isCompressed()) {
            lines = getContext().readLinesOf(fileName);
        }
        else{
            boolean encrypted = false;

            // A name without a dot is listed with encrypted set.
            if (!fileName.contains(".")) {
                encrypted = true;
            }
            lines = getContext().listEntries(fileName, encrypted);
        }
        if (lines != null) {
            parser.parse(lines, mediaClip, chapterBreaks);
            return true;
        }

        return false;
    }

    public void processAnnotation(Book book, Chapter chapter) {
        if (chapter != null) {
            MediaClip mediaClip = book.getSectionOrDefault(chapter);
            // A clip that already has items is skipped, so its notes are not parsed a second time.
            if (mediaClip != null && mediaClip.hasName() && !mediaClip.hasItems()) {
                resolveAnnotationSource(book, chapter);
            }
        }
    }

    public void resolveAnnotationSource(Book book, Chapter chapter) {
        MediaClip mediaClip = book.getSectionOrDefault(chapter);
        if (!mediaClip.hasItems()) {
            String file = mediaClip.getName();
            // With no name set, a name is derived only when the clip has primary content whose
            // head resolves to an entry of one of the three listed types.
            if (StringUtil.isEmpty(file)) {
                if (mediaClip.hasPrimaryContent()) {
                    Entry entry = project.resolveResource(mediaClip.getHead());
                    if (entry != null) {
                        switch (entry.getType()) {
                            case FOLDER:
                            case DOWNLOAD:
                            case FCBH:
                                // The data file is the head file's name with its extension removed
                                // plus .txt, e.g. mat01.mp3 would give mat01.txt, placed by
                                // buildFilePath for this book and entry.
                                String stem = StringUtil.removeFileExtension(mediaClip.getHead().getFileName());
                                if (StringUtil.isNotEmpty(stem)) {
                                    String dataFile = stem + ".txt";
                                    file = buildFilePath(book, entry, dataFile);
                                    if (BaseFileUtils.fileExists(file)) {
                                        // Storing the path and switching the source to FOLDER
                                        // sends the branch below to applyCachedNotes, and later
                                        // calls find the name already set.
                                        mediaClip.setName(file);
                                        mediaClip.setSource(EntryType.FOLDER);
                                    } else
                                        file = "";
                                } else
                                    file = "";
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // file is empty here when no name was set and none could be derived, in which case
            // nothing is parsed.
            if (StringUtil.isNotEmpty(file)) {
                List<String> chapterBreaks;
                // Without a chapter, the parser gets null chapter breaks.
                if (chapter != null)
                    chapterBreaks = chapter.getChapterBreaks();
                else
                    chapterBreaks = null;
                if (mediaClip.getSource() == EntryType.FOLDER)
                    applyCachedNotes(file, mediaClip, chapterBreaks);
                else
                    applyReference(mediaClip, chapterBreaks);
            }
        }
    }

    protected FileTextReader getContext() { return context; }
    protected Preferences getDocumentSettings() {
        if (project != null)
            return project.getTextSource();
        else
            return null;
    }

    public boolean hasPending() { return pending != null && !pending.isEmpty(); }
    /**
     * Removes and returns the oldest pending annotation, in the order addAnnotations added them;
     * returns null when none are pending.
     */
    public Annotation pollAnnotation() {
        if (!pending.isEmpty()) {
            Annotation annotation = pending.get(0);
            pending.remove(0);
            return annotation;
        }
        else
            return null;
    }
}
