/*
 * Robolectric tests that drive the launched reader through its options menu, web-view links and
 * keypad buttons, then check the HTML the app last loaded, its saved preferences, toasts and alert
 * dialogs. Each test calls launch(), which casts AppStart's activity to FragmentActivity so that
 * dialog fragments can be found by tag. The Ui helpers click menu items, follow links and run the
 * main looper after each step. readDefinition feeds extra app-definition XML through
 * PageChunkSource into the library that is already loaded, so a test that changes translations or
 * expiry must do so before the later launch() or menu action that reads it.
 */
package org.renvaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.Ui.follow;
import static org.renvaren.app.Ui.html;
import static org.renvaren.app.Ui.idle;
import static org.renvaren.app.Ui.menu;
import static org.renvaren.app.Ui.page;
import static org.renvaren.app.Ui.screen;
import static org.renvaren.app.Ui.webView;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.dialogs.AddUserDialog;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.lib.common.AppContext;
import org.renvaren.app.lib.html.LayoutMode;
import org.renvaren.app.lib.pagesource.PageChunkSource;
import org.renvaren.app.lib.settings.Layout;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10, 11, 13, 15 and 20: settings, text size and theme, about, PIN, expiry. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The cast is needed because dialogView and the tests use the support fragment manager; it
     * throws ClassCastException if AppStart's activity is not a FragmentActivity.
     */
    private static FragmentActivity launch() throws Exception {
        return (FragmentActivity) AppStart.launch();
    }

    /**
     * Looks the dialog fragment up by tag and searches its window's decor view for the first web
     * view; the fragment must already be shown, or findFragmentByTag gives null and getDialog
     * throws a NullPointerException.
     */
    private static WebView dialogView(FragmentActivity app, String tag) {
        return webView(((DialogFragment) app.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView());
    }

    /**
     * The settings page is a web view whose rows are links named I-<index>; following I-2 opens a
     * dialog listing the row's choices, and following L-1 there picks Grid, after which the row's
     * summary S-2 is updated through the page's changeSummary script.
     */
    @Test
    public void settingChosenIsStoredAndApplied() throws Exception {
        FragmentActivity app = launch();
        menu(app, R.string.menu_settings);
        WebView settings = webView(app.findViewById(R.id.screen));
        String html = html(settings);
        assertTrue(html, html.contains("<div class=\"settings-title\">Verse numbers</div>"));
        assertTrue(html, html.contains("<div class=\"settings-summary\" id=\"S-2\">List</div>"));
        assertTrue(html, html.contains("div.settings-separator { border-top: 1px solid #DDDDDD; }"));
        follow(settings, "I-2");
        WebView choices = dialogView(app, "Fragment-Setting-Detail");
        assertTrue(html(choices), html(choices).contains("<div class=\"settings-list-entry-name\">Grid</div>"));
        follow(choices, "L-1");
        assertEquals("changeSummary(2, 'Grid')", shadowOf(settings).getLastEvaluatedJavascript());
        // Tapping row I-0 turns verse-numbers off, as the check on the saved preferences below
        // shows.
        follow(settings, "I-0");
        // The preferences and the page are read after the back press and an idle, so the checks
        // see what leaving the settings screen applied.
        app.onBackPressed();
        idle();
        SharedPreferences saved = ((ScriptureApp) app.getApplication()).getPrefs();
        assertEquals("grid", saved.getString("book-selection", null));
        assertFalse(saved.getBoolean("verse-numbers", true));
        // With verse numbers off, the page's stylesheet hides span.v, the class that StartTest
        // shows wrapping each verse number.
        assertTrue(html(page(app)).contains("span.v { display: none; }"));
        menu(app, R.string.menu_select);
        // The book selector opens as a popup window; with book-selection set to grid, its books
        // appear as short links such as B-0.
        String books = html(webView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
        assertTrue(books, books.contains("<a href=\"B-0\">Jn</a>"));
    }

    /** A summary text with an apostrophe stays one string of the page's script. */
    @Test
    public void summaryWithApostropheIsQuoted() throws Exception {
        FragmentActivity app = launch();
        // Replaces the translation that names the Grid choice with a text containing an
        // apostrophe, before the settings screen is built.
        readDefinition(app, "<translation-mappings><translation-mapping id=\"Settings_Book_Selection_Grid\">"
                + "<translation lang=\"en\">Books' grid</translation></translation-mapping></translation-mappings>");
        menu(app, R.string.menu_settings);
        WebView settings = webView(app.findViewById(R.id.screen));
        follow(settings, "I-2");
        follow(dialogView(app, "Fragment-Setting-Detail"), "L-1");
        // The apostrophe is escaped with a backslash inside the single-quoted script argument; the
        // Java literal doubles the backslash, so the script text itself is 'Books\' grid'.
        assertEquals("changeSummary(2, 'Books\\' grid')", shadowOf(settings).getLastEvaluatedJavascript());
    }

    @Test
    public void savedChoicesAreRestoredWhenTheAppLoads() throws Exception {
        ((ScriptureApp) RuntimeEnvironment.getApplication()).getPrefs().edit().putBoolean("red-letters", false).commit();
        FragmentActivity app = launch();
        // With red-letters off, span.wj has no colour of its own and inherits the text colour.
        assertTrue(html(page(app)).contains("span.wj { color: inherit; }"));
        menu(app, R.string.menu_settings);
        String html = html(webView(app.findViewById(R.id.screen)));
        // Checkbox C-1 shows the outline icon for the option stored as false.
        assertTrue(html, html.contains("<img id=\"C-1\" src=\"ic_checkbox_outline_24_black.png\" />"));
    }

    @Test
    public void textSizeAndThemeChangeThePage() throws Exception {
        FragmentActivity app = launch();
        menu(app, R.string.menu_text_size);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((SeekBar) popup.findViewById(R.id.seekBar1)).setProgress(20);
        idle();
        assertTrue(html(page(app)).contains("body { font-size: 30px; }"));
        // The popup's insideView holds the theme buttons in its second child; each button is
        // tagged with its theme's name, and the third is Dark.
        ViewGroup themes = (ViewGroup) ((ViewGroup) popup.findViewById(R.id.insideView)).getChildAt(1);
        assertEquals("Dark", themes.getChildAt(2).getTag());
        themes.getChildAt(2).performClick();
        idle();
        String html = html(page(app));
        // Dark sets a black background and a light text colour on the page.
        assertTrue(html, html.contains("body { background-color: #000000; }") && html.contains("color: #E0E0E0;"));
    }

    @Test
    public void aboutPageFillsInItsTemplate() throws Exception {
        FragmentActivity app = launch();
        menu(app, R.string.menu_about);
        // The about text is a dialog fragment tagged about, whose HTML has the app's name and
        // version filled in.
        String html = html(dialogView(app, "about"));
        assertTrue(html, html.contains("<h2>Sample Scripture</h2>") && html.contains("<p>Version 1.0</p>"));
    }

    @Test
    public void pinOpensTheUsersScreens() throws Exception {
        FragmentActivity app = launch();
        menu(app, R.string.menu_add_user);
        // The add-user menu item first shows the PIN keypad as the screen fragment.
        View keypad = screen(app).getView();
        assertEquals("Enter the PIN", ((TextView) keypad.findViewById(R.id.message)).getText().toString());
        // Entering the sample's PIN 1234 replaces the keypad with AddUserDialog in the same screen
        // container.
        press(keypad, R.id.button1, R.id.button2, R.id.button3, R.id.button4);
        assertTrue(screen(app) instanceof AddUserDialog);
    }

    @Test
    public void wrongPinIsRefusedAndTheFourthClosesTheApp() throws Exception {
        FragmentActivity app = launch();
        menu(app, R.string.menu_users);
        View keypad = screen(app).getView();
        // 9 then Back removes the 9, so 1, 2 and 3 leave three digits; the display shows a star
        // for each digit and an underscore for each empty place, separated by three spaces.
        press(keypad, R.id.button9, R.id.buttonBack, R.id.button1, R.id.button2, R.id.button3);
        assertEquals("*   *   *   _", ((TextView) keypad.findViewById(R.id.pin)).getText().toString());
        // The fourth digit completes 1235, which is refused: a toast appears and the display is
        // cleared to four empty places.
        press(keypad, R.id.button5);
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
        assertEquals("_   _   _   _", ((TextView) keypad.findViewById(R.id.pin)).getText().toString());
        // Three more wrong PINs (4321) make four refusals in all, after which the activity is
        // finishing.
        for (int i = 0; i < 3; i++)
            press(keypad, R.id.button4, R.id.button3, R.id.button2, R.id.button1);
        assertTrue(app.isFinishing());
    }

    @Test
    public void appPastItsExpiryStops() throws Exception {
        FragmentActivity app = launch();
        assertFalse(app.isFinishing());
        // An expiry date that has already passed, with stop-on-expiry set, takes effect on the
        // next launch.
        readDefinition(app, "<expiry type=\"date\" stop-on-expiry=\"true\"><expiry-date value=\"2020-01-01\"/></expiry>");
        app = launch();
        // The expiry message stands in place of the reader, so no book pager is created; its
        // positive button finishes the activity.
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This app has expired. Please get its new version.", shadowOf(message).getMessage().toString());
        assertNull(app.findViewById(R.id.book_pager));
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(app.isFinishing());
    }

    @Test
    public void expiryInDaysFromTheInstallWarnsOnceWhenTheAppGoesOn() throws Exception {
        FragmentActivity app = launch();
        // The shadow package info is set back so that the app appears installed ten days ago (10 ×
        // 86,400,000 ms).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 10 * 86400000L;
        // With 11 days allowed, one day remains, so the next launch shows no dialog.
        readDefinition(app, "<expiry type=\"days\"><expiry-days value=\"11\"/></expiry>");
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With 10 days allowed, the time already passed, the launch shows a dialog but, without
        // stop-on-expiry, still creates the book pager.
        readDefinition(app, "<expiry-days value=\"10\"/>");
        assertNotNull(launch().findViewById(R.id.book_pager));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // After the reset, a third launch shows no dialog, so the warning is given once rather
        // than on each launch.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * A change whose replacement names a group that its pattern lacks leaves the text as it is; a
     * writing system outside interface-languages, and a layout of a mode that the app does not have,
     * are passed over, and the reading goes on.
     */
    @Test
    public void definitionPartsThatCannotApplyAreLeft() throws Exception {
        FragmentActivity app = launch();
        // The replacement names group 3, while the pattern has only two groups.
        readDefinition(app, "<changes><change><find>(\\w+) (\\d+)</find><replace>\\3 $1</replace></change></changes>"
                + "<writing-system code=\"en\" type=\"vernacular\" enabled=\"true\"/>"
                + "<interface-languages><writing-system code=\"fr\" enabled=\"false\"/></interface-languages>"
                + "<layout mode=\"four-pane\"><layout-collection id=\"C01\"/></layout>"
                + "<layout mode=\"two-pane\"><layout-collection id=\"C02\"/></layout>");
        AppContext library = ((ScriptureApp) app.getApplication()).getLibrary().getAppContext();
        // The change leaves John 3 as it was instead of failing.
        assertEquals("John 3", library.getChanges().get(0).replace("John 3", 0));
        // fr can still be found among the languages but is not available.
        assertFalse(library.getLanguages().findLanguage("fr").isAvailable());
        // The reading goes on past the four-pane layout, so the two-pane layout is kept with its
        // collection C02.
        Layout layout = ((ScriptureApp) app.getApplication()).getLibrary().getTextSource().getLayouts().get(LayoutMode.TWO_PANE);
        assertEquals("C02", layout.getCollections().get(0).getId());
    }

    /** Reads more of the app definition into the loaded library, through the app's parser. */
    private static void readDefinition(FragmentActivity app, String xml) throws Exception {
        PageChunkSource definition = new PageChunkSource();
        definition.setProject(((ScriptureApp) app.getApplication()).getLibrary());
        // The fragment is wrapped in an app-definition root and encoded as UTF-8 before the parser
        // reads it into the project set above.
        definition.parse(new ByteArrayInputStream(("<app-definition>" + xml + "</app-definition>").getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Clicks each key in order, then runs the main looper once, so the caller sees what the clicks
     * queued, such as a toast or a change of screen.
     */
    private static void press(View keypad, int... keys) {
        for (int key : keys)
            keypad.findViewById(key).performClick();
        idle();
    }
}
