package org.renvaren.app.android.scripture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.UserPreferences;
import org.renvaren.app.android.scripture.audio.BookData;
import org.renvaren.app.lib.common.html.OutputType;
import org.renvaren.app.lib.html.ContentsPage;
import org.renvaren.app.lib.html.HtmlRenderer;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Chapter;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.passage.VerseReference;
import org.renvaren.app.lib.scripture.history.HistoryItem;
import org.renvaren.app.lib.scripture.history.HistoryList;

/**
 * The reading state of the app: which collection, book and chapter are current, and the
 * renderers and builders made for the loaded library.
 */
public class AppState extends org.renvaren.app.android.common.AppState {
    private final ScriptureApp app;
    private BookData bookData;
    private UserPreferences preferences;
    private HtmlRenderer renderer;
    private ContentsPage contentsBuilder;
    private Chapter verseChapter;
    private int verse;

    public AppState(ScriptureApp app) {
        this.app = app;
    }

    private AppContext getLibrary() {
        return app.getLibrary();
    }

    public BookData getBookData() {
        // These objects are made on first use and then kept for the rest of this state's life.
        if (bookData == null)
            bookData = new BookData();
        return bookData;
    }

    public UserPreferences getPreferences() {
        if (preferences == null)
            preferences = new UserPreferences();
        return preferences;
    }

    public FontManager getFonts() {
        return FontManager.INSTANCE;
    }

    public HtmlRenderer getRenderer() {
        // The renderer is made once, with the library current at first use.
        if (renderer == null)
            renderer = new HtmlRenderer(getLibrary());
        return renderer;
    }

    public ContentsPage getContentsHtmlBuilder() {
        if (contentsBuilder == null)
            contentsBuilder = new ContentsPage(getLibrary(), OutputType.APP);
        return contentsBuilder;
    }

    /**
     * The file names in the illustrations folder of the assets, which contents items may link to.
     */
    public List<String> getIllustrationNames() {
        try {
            // A missing folder or a read error gives an empty list; the list returned on success
            // has a fixed size.
            return Arrays.asList(app.getAssets().list("illustrations"));
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Makes the collection the primary one and the book current; the chapter of another book is
     * chosen later.
     */
    public void selectBook(Scripture scripture, Book book) {
        List<Scripture> selected = getLibrary().getSelectedBooks();
        // Removing first keeps the collection from being listed twice when it moves to the front.
        selected.remove(scripture);
        selected.add(0, scripture);
        // A new book drops the current section, so no chapter of the old book stays current.
        if (book != getLibrary().getCurrentBook())
            getLibrary().setCurrentSection(null);
        // setCurrentChapter takes the book, as in the library's own naming.
        getLibrary().setCurrentChapter(book);
    }

    public void selectChapter(Scripture scripture, Book book, Chapter chapter) {
        selectBook(scripture, book);
        getLibrary().setCurrentSection(chapter);
        // Going to the chapter already marked keeps its verse; any other chapter drops the mark.
        if (chapter != verseChapter)
            verseChapter = null;
    }

    /**
     * Marks the verse of the current chapter that its page opens at, until another chapter is
     * chosen; 0 is the top.
     */
    public void selectVerse(int verse) {
        // The mark belongs to the section current at this call, so the section must be chosen
        // first.
        verseChapter = getLibrary().getCurrentSection();
        this.verse = verse;
    }

    /** The verse that the page of the chapter opens at, 0 for its top. */
    public int getVerse(Chapter chapter) {
        // Any chapter but the marked one opens at its top.
        return chapter == verseChapter ? verse : 0;
    }

    /**
     * Moves to the chapter, and records it in the history when asked to.
     */
    public void navigateTo(Scripture scripture, Book book, Chapter chapter, boolean addToHistory) {
        selectChapter(scripture, book, chapter);
        // Without addToHistory, the move leaves the history as it was.
        if (addToHistory)
            prepareHistory();
    }

    /**
     * Recomputes the book's pages, so that its page counts follow the current settings.
     */
    public void recomputePages(Scripture scripture, Book book) {
        // The filtered pages are reset before the sections load, so the counts are built again
        // from the current settings.
        book.resetFilteredPages();
        getLibrary().loadSections(book);
    }

    /**
     * Puts the current place at the head of the history, unless it is there already.
     */
    public void prepareHistory() {
        Book book = getLibrary().getCurrentChapter();
        Chapter chapter = getLibrary().getCurrentSection();
        // Nothing is recorded until both a book and a chapter are current.
        if (book == null || chapter == null)
            return;
        HistoryList history = getLibrary().getHistory();
        if (!history.isEmpty()) {
            VerseReference last = history.get(0).getReference();
            // Only the head is compared, by book id and chapter number; an earlier visit to the
            // same place is added again.
            if (book.getBookId().equals(last.getBookId()) && chapter.getNumber() == last.getChapter())
                return;
        }
        Scripture scripture = getLibrary().findBookContaining(book);
        // Newest first at index 0; the reference has an empty verse, so it names the whole
        // chapter.
        history.add(0, new HistoryItem(new VerseReference(scripture.getId(), book.getBookId(),
                chapter.getNumber(), "")));
    }

    /** The verse of the current page that was gone to, else its first verse, e.g. "3". */
    public String getCurrentVerse() {
        Chapter chapter = getLibrary().getEffectiveSection();
        // getVerse is asked of the effective section, so a verse marked on another section gives
        // the start number.
        return getVerse(chapter) > 0 ? Integer.toString(getVerse(chapter)) : chapter.getStartNumber();
    }

    /** The text chosen for sharing: the current verse, after its reference. */
    public String getCurrentVerseText() {
        Book book = getLibrary().getCurrentBook();
        Chapter chapter = getLibrary().getEffectiveSection();
        Scripture scripture = getLibrary().findBookContaining(book);
        String verse = getCurrentVerse();
        // The reference is formatted by the library, followed by one space and the verse text.
        return getLibrary().formatReference(scripture, new VerseReference(scripture.getId(), book.getBookId(),
                chapter.getNumber(), verse)) + " " + getRenderer().getVerseText(chapter, verse);
    }
}
