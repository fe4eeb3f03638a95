/*
 * Robolectric test of sharing from the reader: the share-app screen's buttons and the share-text
 * page each start a chooser, and the test reads the intent wrapped inside it. screen chooses a
 * menu item and returns the view of the fragment shown over the reader; shared takes the next
 * started activity, checks that it is a chooser and returns its inner intent. Robolectric's
 * getNextStartedActivity removes the intent it returns, so each share action is read once, in the
 * order the actions started.
 */
package org.renvaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.Ui.follow;
import static org.renvaren.app.Ui.html;
import static org.renvaren.app.Ui.menu;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.e.ScriptureSelectorPopup;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12: sharing the app, as a link or as its APK file, and the text of a verse. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static View screen(Activity activity, int item) {
        menu(activity, item);
        return Ui.screen(activity).getView();
    }

    /** The intent that the share sheet offers, which the app last started. */
    private static Intent shared(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesAppLinkApkFileAndVerseText() throws Exception {
        Activity activity = AppStart.launch();
        // The share screen's base layout holds the icon first, then the link button and the APK
        // button.
        ViewGroup buttons = (ViewGroup) screen(activity, R.string.menu_share_app).findViewById(R.id.base_layout);
        // in portrait the icon is a third of the screen's height
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 3, buttons.getChildAt(0).getLayoutParams().height);
        Button link = (Button) buttons.getChildAt(1);
        Button apk = (Button) buttons.getChildAt(2);
        assertEquals("Share app link", link.getText().toString());
        link.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), shared(activity).getStringExtra(Intent.EXTRA_TEXT));

        // Without the storage permission, the first APK tap only asks for it; a second tap after
        // granting copies and shares the file.
        apk.performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        apk.performClick();
        Uri file = shared(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        // The APK is copied into the external cache as <name>-<version>.apk and shared through the
        // file provider's content URI for that folder.
        assertEquals("content://org.renvaren.app.android.scripture.file.provider/external-cache/Sample_Scripture-1.0.apk", file.toString());
        assertTrue(new File(activity.getExternalCacheDir(), "Sample_Scripture-1.0.apk").exists());

        ((ScriptureSelectorPopup.OnSelectListener) activity).onVerseSelected(((ScriptureApp) activity.getApplication()).getLibrary().getCurrentBook(), 1, 2);
        WebView text = (WebView) screen(activity, R.string.menu_share_text);
        String page = html(text);
        String verse = "John 1:2 He was in the beginning with God.";
        assertTrue(page, page.contains("<a href=\"SHARE\">") && page.contains("<div class=\"share-text\">" + verse + "</div></a>"));
        // Following SHARE sends the same text that the page shows as the chooser's plain text.
        follow(text, "SHARE");
        assertEquals(verse, shared(activity).getStringExtra(Intent.EXTRA_TEXT));
    }
}
