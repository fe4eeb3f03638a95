package org.renvaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.Ui.follow;
import static org.renvaren.app.Ui.html;
import static org.renvaren.app.Ui.idle;
import static org.renvaren.app.Ui.menu;
import static org.renvaren.app.Ui.page;
import static org.renvaren.app.Ui.screen;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureActivity;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.adapter.BookPagerAdapter;
import org.renvaren.app.android.scripture.adapter.TitlePagerAdapter;
import org.renvaren.app.lib.common.data.DirectionUtil;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.VerseRange;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2, 3 and 4: swiping through chapters and books, the selector popup, footnote popups. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    private FragmentActivity activity;
    private ViewPager pager;
    private AppContext library;

    @Before
    public void launch() throws Exception {
        activity = (FragmentActivity) AppStart.launch();
        pager = (ViewPager) activity.findViewById(R.id.book_pager);
        library = ((ScriptureApp) activity.getApplication()).getLibrary();
    }

    /**
     * Book id and chapter number, as in "JHN 1".
     */
    private String place() {
        return library.getCurrentBook().getBookId() + " " + library.getCurrentSection().getNumber();
    }

    /** A finger drags the page most of its width to the left (1) or to the right (-1). */
    private void swipe(int direction) {
        pager.beginFakeDrag();
        // Direction 1 drags left by 70 percent of the width. On a 1080-pixel page that is a drag
        // of -756 pixels.
        pager.fakeDragBy(-direction * pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each call moves the pager's scroller a step, so the page reaches the one it settles on.
        pager.computeScroll(); // the frames drawn as the page settles, which Robolectric does not draw
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void click(View root, String text) {
        TextView cell = find(root, text);
        cell.performClick();
        idle();
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return (TextView) view;
        // Depth first; the first match wins, and null means no view shows the text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Job 2: swiping on from John 1 shows John 2, then Acts 1 (the definition swipes between books), and back. */
    @Test
    public void swipesThroughChaptersAndBooks() {
        assertEquals("JHN 1", place());
        swipe(1);
        assertTrue(html(page(activity)).contains("The Wedding at Cana"));
        assertEquals("JHN 2", place());
        swipe(1);
        assertTrue(html(page(activity)).contains("O Theophilus"));
        assertEquals("ACT 1", place());
        swipe(-1);
        assertEquals("JHN 2", place());
    }

    /** Swiping stays in the book when the definition does not swipe between books; a right-to-left collection runs backwards. */
    @Test
    public void pagesFollowTheDefinitionAndDirection() {
        library.getTextSource().setFeature("book-swipe-between-books", "false");
        ((ScriptureActivity) activity).onChapterSelected(2);
        idle();
        // With no swiping between books, the pager holds only John's pages: the introduction, John
        // 1 and John 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        swipe(1);
        assertEquals("JHN 2", place());
        library.getTextSource().setFeature("book-swipe-between-books", "true");
        // Right to left, later chapters take lower positions: John's introduction is at 4, John 1
        // at 3, John 2 at 2 and Acts 1 at 1.
        library.getPrimaryBook().getTextStyle().setDirection(DirectionUtil.RIGHT_TO_LEFT);
        ((ScriptureActivity) activity).onChapterSelected(1);
        idle();
        assertEquals(3, pager.getCurrentItem());
        swipe(-1);
        assertTrue(html(page(activity)).contains("The Wedding at Cana"));
        swipe(-1);
        assertEquals("ACT 1", place());
        swipe(1);
        swipe(1);
        swipe(1);
        assertTrue(html(page(activity)).contains("This sample book tells of the Word"));
        assertEquals(4, pager.getCurrentItem());
    }

    /** Outside book-swipe mode with no current book, the page made is empty. */
    @Test
    public void pageWithoutCurrentBookIsEmpty() {
        library.getTextSource().setFeature("book-swipe-between-books", "false");
        // With no current chapter there is no current book.
        library.setCurrentChapter(null);
        BookPagerAdapter pages = new BookPagerAdapter(activity, activity.getSupportFragmentManager(), library, library.getPrimaryBook(), 2, 0);
        // The book argument is an empty string, not null.
        assertEquals("", pages.getItem(0).getArguments().getString("book"));
    }

    /** Job 3: the selector's book list, chapter tab and verse tab move the reader to Acts 1:2. */
    @Test
    public void selectorGoesToTheChosenVerse() {
        menu(activity, R.string.menu_select);
        // The first child of the popup is the web view listing the books.
        WebView books = (WebView) ((ViewGroup) popup().getContentView()).getChildAt(0);
        assertTrue(html(books).contains("<a href=\"B-1\">Acts</a>"));
        // B-1 is the second book, Acts.
        follow(books, "B-1");
        ViewGroup tabs = (ViewGroup) popup().getContentView().findViewById(R.id.pager);
        TitlePagerAdapter titles = (TitlePagerAdapter) ((ViewPager) tabs).getAdapter();
        // A tab page made again must be put back into the pager that shows it.
        titles.destroyItem(tabs, 1, tabs.getChildAt(1));
        assertEquals(tabs, ((View) titles.instantiateItem(tabs, 1)).getParent());
        // Choosing chapter 1 moves the tabs on to the verse tab, item 1.
        click(tabs.getChildAt(0), "1");
        assertEquals(1, ((ViewPager) tabs).getCurrentItem());
        click(tabs.getChildAt(1), "2");
        assertFalse(popup().isShowing());
        assertEquals("ACT 1", place());
        // The page scrolls to verse 2 once loaded, through the element with id v2.
        assertTrue(html(page(activity)).contains("onload=\"var v = document.getElementById('v2');"));
        assertTrue(html(page(activity)).contains("O Theophilus"));
    }

    /** A book browsed in the selector and left without a choice: the menu's note is for the page shown. */
    @Test
    public void dismissedSelectorLeavesThePlaceShown() {
        menu(activity, R.string.menu_select);
        follow((WebView) ((ViewGroup) popup().getContentView()).getChildAt(0), "B-1");
        popup().dismiss();
        // The note is for John 1, though Acts was browsed in the selector.
        menu(activity, R.string.menu_note);
        assertEquals("JHN 1", place());
        assertEquals("JHN", screen(activity).getArguments().getString("book"));
    }

    /** A verse range holds the verses inside it; a book whose pages are not read yet has no verse to choose. */
    @Test
    public void rangesHoldTheirVersesAndUnreadBooksHaveNone() {
        assertTrue(new VerseRange("4-6").includes(new VerseRange("5")));
        assertFalse(new VerseRange("5").includes(new VerseRange("4-6")));
        // 4-6 and 5-8 share verses 5 and 6, so they overlap while neither includes the other.
        assertTrue(new VerseRange("4-6").overlaps(new VerseRange("5-8")));
        // A new book has no page read yet.
        assertFalse(new Book().hasTaggedPage());
    }

    /** The web view of the footnote popup. */
    private WebView note() {
        View popup = activity.getSupportFragmentManager().findFragmentByTag("popup").getView();
        // The note's web view is the first child of insideView.
        return (WebView) ((ViewGroup) popup.findViewById(R.id.insideView)).getChildAt(0);
    }

    /** Job 4: a footnote link opens its note; the note's reference goes on to John 2, closing the popup. */
    @Test
    public void footnoteOpensItsNoteAndItsReference() {
        // F-0 is the first note of the page; its reference link is L-0.
        follow(page(activity), "F-0");
        assertTrue(html(note()).contains("<span class=\"ft\">the message. See </span><a href=\"L-0\">John 2:1</a>"));
        follow(note(), "L-0");
        // Following the reference removes the popup fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("popup"));
        assertEquals("JHN 2", place());
        assertTrue(html(page(activity)).contains("The Wedding at Cana"));
    }

    /** The cross reference of a verse is the second note of its page and links to the second reference: Acts 1:1. */
    @Test
    public void crossReferenceLinksToItsOwnReference() {
        // The cross reference caller follows the verse text and is the page's second note, F-1.
        assertTrue(html(page(activity)).contains("He was in the beginning with God.<a class=\"crossref-caller\" href=\"F-1\">"));
        follow(page(activity), "F-1");
        assertTrue(html(note()).contains("<a href=\"L-1\">Acts 1:1</a>"));
        follow(note(), "L-1");
        assertEquals("ACT 1", place());
    }
}
