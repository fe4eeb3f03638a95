/*
 * Robolectric tests of search, the contents screens and the history, each opened from the launched
 * activity's menu. These screens appear as a web view inside R.id.screen. The tests follow its
 * links by name (C- option boxes, S- search words, R- results, I- items) and idle the main looper
 * briefly after each step. With the has-audio session flag turned off, search uses native views
 * instead, and those tests click them directly. The AsyncTask executor is replaced so a search
 * runs inline.
 */
package org.renvaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.Ui.html;
import static org.renvaren.app.Ui.page;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.adapter.SearchResultsAdapter;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Note;
import org.renvaren.app.lib.passage.VerseReference;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 5, 6 and 9: search, the contents screens and the history, from the launcher's menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchContentsHistoryTest {
    private Activity activity;

    @Before
    public void launch() throws Exception {
        // Set before launch so every paused AsyncTask runs on the calling thread, and its results
        // are there when the step that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the search task runs as it is started
        activity = AppStart.launch();
    }

    private void idle() {
        // Advances the main looper clock by 200 ms, running posted work and short delays due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private void menu(int item) {
        shadowOf(activity).clickMenuItem(item);
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The web view of the screen over the reader. */
    private WebView screenPage() {
        // Returns null once the screen is hidden, which the tests use to check that a screen
        // closed.
        return find(activity.findViewById(R.id.screen), WebView.class, null);
    }

    /**
     * Depth-first search that stops at hidden views, so their children are never searched. A text
     * is only given with a TextView type, since the match casts to TextView.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (!view.isShown())
            return null;
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text)))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null)
                return found;
        }
        return null;
    }

    private void follow(String link) {
        Ui.follow(screenPage(), link);
        idle();
    }

    /**
     * Searches from the web entry page (the sample has audio), ticking the options first; gives
     * the count shown.
     */
    private String search(String words, boolean wholeWords, boolean accents) throws Exception {
        if (wholeWords)
            follow("C-chk-whole-words");
        if (accents)
            follow("C-chk-accents");
        // URL-encoded in UTF-8, so accented and reserved characters survive the link; "Galilée"
        // becomes Galil%C3%A9e.
        follow("S-" + URLEncoder.encode(words, "UTF-8"));
        return text(R.id.lblSearchInfoRight);
    }

    /** Back from the results to the entry page. */
    private void again() {
        // After a search this button reads "Search again" and returns to the entry page.
        activity.findViewById(R.id.btnSearchProgress).performClick();
    }

    @Test
    public void searchFindsVerseWithOptionAndOpensIt() throws Exception {
        menu(R.string.menu_search);
        assertTrue(html(screenPage()), html(screenPage()).contains("<a href='C-chk-accents'>\n<div class=\"search-checkbox-image\">\n"
                + "<span><img id=\"chk-accents\" src=\"ic_checkbox_outline_24_black.png\" /></span>\n</div>\n"
                + "<div class='search-checkbox' onClick='onMatchAccentsClick()'>Match accents</div>"));
        follow("C-chk-accents");
        // Following a C- link answers by calling changeCheckbox in the page; the first follow sets
        // it to true.
        assertEquals("changeCheckbox('chk-accents', true)", shadowOf(screenPage()).getLastEvaluatedJavascript());
        assertEquals("Found: 1", search("Galilée", false, false));
        String result = shadowOf(screenPage()).getLastEvaluatedJavascript();
        assertTrue(result, result.contains("John 2:1</div>") && result.contains("at Cana in <b>Galilée</b>."));
        // R-0 opens the first result: the screen closes, and the reader shows John 2 with a script
        // that scrolls to verse 1.
        follow("R-0");
        assertEquals(null, screenPage());
        assertTrue(html(page(activity)).contains("getElementById('v1')") && html(page(activity)).contains("in Galilée."));
    }

    @Test
    public void searchMatchesWholeWordsAndAccentsAsAsked() throws Exception {
        menu(R.string.menu_search);
        // Case is ignored ("WED" finds 2). With whole words, "wed" finds 0 and "wedding" finds 2.
        // Without accent matching, "galilee" finds "Galilée" once; with it, 0.
        assertEquals("Found: 2", search("WED", false, false));
        again();
        assertEquals("Found: 0", search("wed", true, false));
        assertEquals("No matches found", text(R.id.lblSearchProgress));
        assertEquals("Search again", text(R.id.btnSearchProgress));
        again();
        assertEquals("Found: 2", search("wedding", true, false));
        again();
        assertEquals("Found: 1", search("galilee", false, false));
        again();
        assertEquals("Found: 0", search("galilee", false, true));
        again();
        // Characters special to regular expressions, ( and ?, come back with zero matches and the
        // no-matches label.
        assertEquals("Found: 0", search("(", false, false));
        assertEquals("No matches found", text(R.id.lblSearchProgress));
        again();
        assertEquals("Found: 0", search("wine?", false, false));
    }

    /** Without audio the entry page and the results are the app's own views, with input buttons. */
    @Test
    public void searchWithoutAudioTakesInputButtonsAndListsResults() {
        ((ScriptureApp) activity.getApplication()).getLibrary().getTextSource().setSessionFlag("has-audio", false);
        menu(R.string.menu_search);
        EditText entry = (EditText) activity.findViewById(R.id.edtSearch);
        entry.setText("Galil");
        entry.setSelection(5);
        // The cursor sits after "Galil", so the é button inserts there; appending e then gives
        // "Galilée".
        find(activity.findViewById(R.id.viewButtons), TextView.class, "é").performClick();
        entry.append("e");
        // Accents must match, so only the verse with é is found; the list then holds one row.
        activity.findViewById(R.id.chkAccents).performClick();
        activity.findViewById(R.id.btnSearch).performClick();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.lstView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("John 2:1", ((TextView) row.findViewById(R.id.item_reference)).getText().toString());
        assertEquals("On the third day there was a wedding at Cana in Galilée.",
                ((TextView) row.findViewById(R.id.item_context)).getText().toString());
        list.performItemClick(row, 0, 0);
        idle();
        assertTrue(html(page(activity)).contains("in Galilée."));
    }

    /** Back on the search page after the app was left, the input buttons still type; a result list shows its own notes. */
    @Test
    public void inputButtonsTypeAfterTheAppComesBackAndResultRowsShowTheirNotes() {
        AppContext library = ((ScriptureApp) activity.getApplication()).getLibrary();
        library.getTextSource().setSessionFlag("has-audio", false);
        menu(R.string.menu_search);
        // Stopping and restarting the activity stands for leaving the app. The é button must still
        // type into the empty entry afterwards.
        Instrumentation device = new Instrumentation();
        device.callActivityOnStop(activity);
        device.callActivityOnStart(activity);
        find(activity.findViewById(R.id.viewButtons), TextView.class, "é").performClick();
        assertEquals("é", text(R.id.edtSearch));
        // The adapter is built directly with one Note; the row shows the note's own text, Cana, as
        // its context, not the verse's text.
        View row = new SearchResultsAdapter(activity, library, Arrays.asList(new Note(new VerseReference("C01", "JHN", 2, "1"), "Cana")))
                .getView(0, null, new ListView(activity));
        assertEquals("John 2:1", ((TextView) row.findViewById(R.id.item_reference)).getText().toString());
        assertEquals("Cana", ((TextView) row.findViewById(R.id.item_context)).getText().toString());
    }

    @Test
    public void contentsItemsOpenScreensAndReferencesAndBackReturns() {
        menu(R.string.menu_contents);
        assertTrue(html(screenPage()), html(screenPage()).contains("<div class=\"contents-title\">John</div>\n<div class=\"contents-subtitle\">The Word of Life</div>"
                + "\n<div class=\"contents-ref\">John 1:1</div>"));
        assertTrue(html(screenPage()), html(screenPage()).contains("<a href=\"I-2\" class=\"contents-link contents-link-screen\" "
                + "onclick=\"javascript:this.style.background='#E0E0E0';\">"));
        // I-2 opens a screen item. Back returns to the contents screen, titled More, not to the
        // reader.
        follow("I-2");
        assertTrue(html(screenPage()).contains("The Wedding at Cana"));
        activity.onBackPressed();
        assertTrue(html(screenPage()).contains("contents-title\">More"));
        follow("I-2");
        // I-0 on that screen is a reference: the screen closes and the reader opens. Back then
        // reopens the screen the reference came from.
        follow("I-0");
        assertEquals(null, screenPage());
        assertTrue(html(page(activity)).contains("On the third day there was a wedding"));
        activity.onBackPressed();
        idle();
        assertTrue(html(screenPage()).contains("contents-title\">The Wedding at Cana"));
    }

    @Test
    public void historyListsPlacesReadAndOpensOne() {
        menu(R.string.menu_contents);
        // I-1 in the contents leads to Acts 1. The history lists it above John 1, where the app
        // opened, so the newest place comes first, and I-1 in the history then opens John 1.
        follow("I-1");
        menu(R.string.menu_history);
        assertTrue(html(screenPage()), html(screenPage()).contains("<a class=\"history-item\" href=\"I-0\">Acts 1</a>\n"
                + "<a class=\"history-item\" href=\"I-1\">John 1</a>\n</body>"));
        follow("I-1");
        assertEquals(null, screenPage());
        assertTrue(html(page(activity)).contains("In the beginning was the Word"));
    }
}
