/*
 * Robolectric tests of the user screens behind the PIN: adding a user, then showing and sharing
 * the access code; listing users and exporting them as CSV; the form's messages for missing
 * details; the internet check before a code is shown; and the share-code dialog that stores a
 * device's code. The private helpers wrap Ui for views that contain a web view, and open enters
 * the PIN on the keypad that each user screen shows first. Screens are reached by fragment id and
 * dialogs by tag, and the form is driven by following add-user links that carry the details as
 * query parameters.
 */
package org.renvaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.Ui.idle;
import static org.renvaren.app.Ui.menu;
import static org.renvaren.app.Ui.webView;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.lib.common.data.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 14: users are added with an access code for their device, listed, exported; a code opens the app. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    /** The access code of device "abc123" for the sample's security key. */
    private static final String CODE = "97 24 42 88";

    /**
     * Both search the given view for its first web view, so they work on a screen's view and on a
     * dialog's decor view alike.
     */
    private static String html(View view) {
        return Ui.html(webView(view));
    }

    private static void follow(View view, String link) {
        Ui.follow(webView(view), link);
    }

    private static View screen(Activity activity) {
        return Ui.screen(activity).getView();
    }

    /** A users screen, after the sample's PIN. */
    private static View open(Activity activity, int item) {
        // The keypad's buttons carry their digits as tags, so 1234 is tapped by tag; the looper
        // runs once after all four so that the users screen has replaced the keypad before it is
        // returned.
        menu(activity, item);
        for (char digit : "1234".toCharArray())
            screen(activity).findViewWithTag(String.valueOf(digit)).performClick();
        idle();
        return screen(activity);
    }

    private static View dialog(Activity activity, String tag) {
        // The dialog fragment must already be shown, or the lookup gives null and getDialog
        // throws.
        return ((DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag)).getDialog()
                .getWindow().getDecorView();
    }

    @Test
    public void addsUserShowsCodeListsAndExports() throws Exception {
        Activity activity = AppStart.launch();
        View form = open(activity, R.string.menu_add_user);
        assertTrue(html(form).contains("<div class=\"user-detail-title\">Name *</div>"));
        // The link carries the device id and the URL-encoded name; %20 decodes to the space in Ann
        // Lee, as the list shows later.
        follow(form, "add-user?device-id=abc123&input-name=Ann%20Lee");
        String code = html(dialog(activity, "Fragment-Users-Show-Access-Code"));
        assertTrue(code, code.contains("<span class=\"access-code\">" + CODE + "</span>"));
        // SHARE on the code dialog starts a chooser whose inner text is the code after a Code:
        // label.
        follow(dialog(activity, "Fragment-Users-Show-Access-Code"), "SHARE");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Code: " + CODE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        View list = open(activity, R.string.menu_users);
        assertTrue(html(list).contains("<div class=\"text-line\">name: Ann Lee</div>"));
        follow(list, "SHARE");
        // The export is shared as a stream pointing at users.csv in the app's cache directory.
        Uri csv = ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(csv.toString(), csv.toString().endsWith("/users.csv"));
        String text = new String(Files.readAllBytes(new File(activity.getCacheDir(), "users.csv").toPath()), StandardCharsets.UTF_8);
        // The CSV header is Date, Admin and the quoted detail names; lines end in CRLF, each
        // detail is quoted, and the Admin field is empty for Ann Lee.
        assertTrue(text, text.startsWith("Date,Admin,\"name\",\"access_code\"\r\n") && text.endsWith(",\"\",\"Ann Lee\",\"" + CODE + "\"\r\n"));
    }

    /** Form checks: the device id first, then each required detail. */
    @Test
    public void formNamesWhatIsMissing() throws Exception {
        View form = open(AppStart.launch(), R.string.menu_add_user);
        // An empty device id is reported even though a name is given.
        follow(form, "add-user?device-id=&input-name=Ann");
        assertEquals("Missing: Device Id", ShadowToast.getTextOfLatestToast());
        // With no input-name parameter at all, the name is reported missing by its label.
        follow(form, "add-user?device-id=abc123");
        assertEquals("Missing: Name", ShadowToast.getTextOfLatestToast());
    }

    /** When the project requires the internet, the code is shown only once the check address answers. */
    @Test
    public void internetCheckComesFirst() throws Exception {
        Activity activity = AppStart.launch();
        // Port 0 lets the system pick a free port, which is read back below to build the check
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Length", "0");
            // Status 204 with length -1 sends an empty body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        Config properties = ((ScriptureApp) activity.getApplication()).getLibrary().getAppContext().getAppSettings().getSettings();
        // The settings are changed on the loaded config, so the next add-user request checks the
        // local server first.
        properties.setValue("require-internet", true);
        properties.setValue("internet-check-url", "http://localhost:" + server.getAddress().getPort() + "/generate_204");
        View form = open(activity, R.string.menu_add_user);
        follow(form, "add-user?device-id=abc123&input-name=Ann");
        // The code dialog appears only after the check answers, so the test polls up to 100 times,
        // 20 ms apart, running the looper each time.
        for (int i = 0; i < 100 && ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("Fragment-Users-Show-Access-Code") == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(html(dialog(activity, "Fragment-Users-Show-Access-Code")).contains(CODE));
        // With the server stopped, the same request cannot reach the check address and ends in a
        // toast instead of a code.
        server.stop(0);
        follow(open(activity, R.string.menu_add_user), "add-user?device-id=abc123&input-name=Ann");
        // Polls in the same way until any toast has been shown.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    /** A device's code is kept and shown as its access code; a wrong one closes the app. */
    @Test
    public void shareCodeOpensAppOrClosesIt() throws Exception {
        // The secure Android id is set before launch, so the share-code dialog shows abc123 as
        // this device's id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        Activity activity = AppStart.launch();
        menu(activity, R.string.menu_share_code);
        View share = dialog(activity, "share-code");
        assertTrue(html(share).contains("<span class=\"device-id\">abc123</span>"));
        // The code is followed without its spaces and stored that way under access-code.
        follow(share, "code=" + CODE.replace(" ", ""));
        assertEquals(CODE.replace(" ", ""), ((ScriptureApp) activity.getApplication()).getPrefs().getString("access-code", null));
        menu(activity, R.string.menu_access_code);
        // The access-code dialog shows the stored code grouped with spaces, as in CODE.
        assertTrue(html(dialog(activity, "access-code")).contains(CODE));

        menu(activity, R.string.menu_share_code);
        // A code that does not match this device brings an alert whose positive button finishes
        // the activity.
        follow(dialog(activity, "share-code"), "code=12345678");
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
