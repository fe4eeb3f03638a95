/*
 * Robolectric tests of the notes, bookmarks and highlights lists and of the verse note editor, all
 * working from XML files, one per chapter, in the app's files directory. Helpers write and read a
 * chapter's file, choose a menu item and return the web view of the screen shown, and relaunch the
 * app over the stored files. The tests drive the pages by following links such as D-0, I-1, S-0
 * and E-0, then check both the rendered HTML and the files left on disk.
 */
package org.renvaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.Ui.follow;
import static org.renvaren.app.Ui.html;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 7 and 8: the annotations lists, and a verse's note, kept in one file a chapter. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationsTest {
    /**
     * The chapter text is used as given, so "001" names the file a-C01-JHN-001.xml.
     */
    private static File file(String chapter) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "a-C01-JHN-" + chapter + ".xml");
    }

    private static void store(String chapter, String annotations) throws Exception {
        // The chapter attribute is the parsed number, so "001" is written as chapter="1" while the
        // file name keeps its zeros.
        Files.write(file(chapter).toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<annotations bc=\"C01\" book=\"JHN\" chapter=\""
                + Integer.parseInt(chapter) + "\">" + annotations + "</annotations>").getBytes(StandardCharsets.UTF_8));
    }

    private static String read(String chapter) throws Exception {
        return new String(Files.readAllBytes(file(chapter).toPath()), StandardCharsets.UTF_8);
    }

    /** Chooses the menu item, then gives the web view of the screen shown, if any. */
    private static WebView menu(Activity activity, int item) {
        Ui.menu(activity, item);
        Fragment screen = Ui.screen(activity);
        // Returns null when no screen is shown or its view is not a web view.
        return (screen != null && screen.getView() instanceof WebView) ? (WebView) screen.getView() : null;
    }

    /** Starts the app again on the stored files, as after a restart. */
    private static Activity restart() throws Exception {
        ((ScriptureApp) RuntimeEnvironment.getApplication()).setCoreContext(null);
        // The core context is cleared first, so the launch builds it again and reads files stored
        // since the last launch.
        return AppStart.launch();
    }

    @Test
    public void listsSortsOpensAndDeletesKeptAnnotations() throws Exception {
        // Chapter 1 holds a note whose text has an escaped ampersand and a literal backslash-n,
        // plus a highlight; chapter 2 holds a later-dated note and a bookmark.
        store("001", "<annotation type=\"note\" section=\"3\" date=\"2024-01-02 10:00:00\"><text>Made &amp; kept\\nby him</text></annotation>"
                + "<annotation type=\"highlight\" section=\"4\" color=\"yellow\" date=\"2024-01-03 10:00:00\"></annotation>");
        store("002", "<annotation type=\"note\" section=\"1\" date=\"2024-03-01 10:00:00\"><text>Cana</text></annotation>"
                + "<annotation type=\"bookmark\" section=\"2\" date=\"2024-03-02 10:00:00\"><title>Wedding</title></annotation>");
        Activity activity = AppStart.launch();
        WebView notes = menu(activity, R.string.menu_notes);
        String page = html(notes);
        // By default the later note, John 2:1, comes first; the stored backslash-n shows as a line
        // break and the ampersand stays escaped in the page.
        assertTrue(page, page.indexOf("John 2:1") < page.indexOf("John 1:3") && page.contains("Made &amp; kept\nby him"));
        // The notes list shows notes only: the bookmark title and the highlighted verse 1:4 are
        // absent.
        assertFalse(page, page.contains("Wedding") || page.contains("John 1:4"));

        shadowOf(activity).clickMenuItem(R.string.menu_sort);
        // The first sort option reverses the order here, putting John 1:3 first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        page = html(notes);
        assertTrue(page, page.indexOf("John 1:3") < page.indexOf("John 2:1"));

        // D-0 deletes the first listed note: the page is told to hide item 0, and the note leaves
        // chapter 1's file.
        follow(notes, "D-0");
        assertEquals("hideAnnotation(0)", shadowOf(notes).getLastEvaluatedJavascript());
        assertFalse(read("001").contains("type=\"note\""));
        // Following I-1 leaves no screen shown and sets the library's effective section to number
        // 2.
        follow(notes, "I-1");
        assertNull(Ui.screen(activity));
        assertEquals(2, ((ScriptureApp) RuntimeEnvironment.getApplication()).getLibrary().getEffectiveSection().getNumber());

        // A file written after launch is seen only after a restart, which also shows that the
        // earlier delete was kept on disk.
        store("000", "<annotation type=\"note\" section=\"1\" date=\"2024-01-01 10:00:00\"><text>Prologue</text></annotation>");
        activity = restart();
        page = html(menu(activity, R.string.menu_notes));
        assertTrue(page, page.contains("Cana") && !page.contains("Made") && page.contains("Prologue"));
        assertTrue(html(menu(activity, R.string.menu_bookmarks)).contains("Wedding"));
        // Highlights are drawn with a left border in their stored colour.
        assertTrue(html(menu(activity, R.string.menu_highlights)).contains("border-left: 6px solid yellow"));
    }

    @Test
    public void unreadableFileIsSkippedAndHighlightsSortByColour() throws Exception {
        // Chapter 1's file stops mid-tag and cannot be parsed; loading still goes on with chapter
        // 2.
        store("001", "<annotation type=\"note\"");
        store("002", "<annotation type=\"highlight\" section=\"1\" color=\"yellow\" date=\"2024-03-02 10:00:00\"/>"
                + "<annotation type=\"highlight\" section=\"3\" color=\"blue\" date=\"2024-03-01 10:00:00\"/>");
        Activity activity = AppStart.launch();
        WebView highlights = menu(activity, R.string.menu_highlights);
        // In the default order the yellow highlight, dated later, comes before blue.
        assertTrue(html(highlights).indexOf("yellow") < html(highlights).indexOf("blue"));
        shadowOf(activity).clickMenuItem(R.string.menu_sort);
        // The third sort option, index 2, puts blue before yellow.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(html(highlights).indexOf("blue") < html(highlights).indexOf("yellow"));
        // The unreadable chapter 1 file contributes no note.
        assertFalse(html(menu(activity, R.string.menu_notes)).contains("John 1"));
    }

    @Test
    public void sharesOneAnnotationAndExportsAll() throws Exception {
        store("002", "<annotation type=\"note\" section=\"1\" date=\"2024-03-01 10:00:00\"><text>Cana</text></annotation>");
        Activity activity = AppStart.launch();
        WebView notes = menu(activity, R.string.menu_notes);
        follow(notes, "S-0");
        // The share goes through a chooser, so the real share intent is read from its
        // EXTRA_INTENT; S-0 shares reference and text joined by a space.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("John 2:1 Cana", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.string.menu_share_all);
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing all writes annotations.txt to the cache and shares it as a stream; the file
        // starts with the scripture's name and version, and every line ends with CRLF.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("annotations.txt"));
        assertEquals("Sample Scripture\r\nVersion 1.0\r\nJohn 2:1 Cana\r\n",
                new String(Files.readAllBytes(new File(activity.getCacheDir(), "annotations.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void writesEditsAndDeletesNoteOfVerse() throws Exception {
        Activity activity = AppStart.launch();
        menu(activity, R.string.menu_note);
        ((EditText) activity.findViewById(R.id.edtText)).setText("Full of grace\n");
        // Saving writes chapter 1's file with the note's section and a yyyy-MM-dd HH:mm:ss date;
        // the trailing newline typed into the editor is not stored.
        menu(activity, R.string.menu_save_note);
        String stored = read("001");
        assertEquals(1, ((ScriptureApp) RuntimeEnvironment.getApplication()).getLibrary().getEffectiveSection().getNumber());
        assertTrue(stored, stored.matches("(?s).*<annotation type=\"note\" section=\"1\" date=\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\">\\s*<text>Full of grace</text>.*"));

        WebView notes = menu(activity, R.string.menu_notes);
        assertTrue(html(notes), html(notes).contains("John 1:1") && html(notes).contains("Full of grace"));
        // E-0 opens the first note in the editor, filled with its stored text.
        follow(notes, "E-0");
        EditText text = activity.findViewById(R.id.edtText);
        assertEquals("Full of grace", text.getText().toString());
        text.setText("Full of truth");
        notes = menu(activity, R.string.menu_save_note);
        // Saving an edit replaces the note's text rather than adding a second note.
        assertTrue(html(notes), html(notes).contains("Full of truth") && !html(notes).contains("grace"));

        follow(notes, "E-0");
        notes = menu(activity, R.string.menu_delete_note);
        assertFalse(html(notes), html(notes).contains("John 1:1"));
        // Deleting a chapter's only annotation removes the chapter's file altogether.
        assertFalse(file("001").exists());
    }
}
