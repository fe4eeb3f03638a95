package org.renvaren.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.adapter.BookPagerAdapter;

/** What the tests do on the screen and read of it, as a user would. */
final class Ui {
    private Ui() {
    }

    /** Runs what the main thread has queued. */
    static void idle() {
        // Runs only what is due now, not posts delayed to a later time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the item of the options menu. */
    static void menu(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        idle();
    }

    /** The screen over the reader, or null. */
    static Fragment screen(Activity activity) {
        // Null when no fragment sits in the screen's container.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.screen);
    }

    /** The web view of the page that the reader shows. */
    static WebView page(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.book_pager);
        // The pager must hold the book adapter; while the songs list shows, this cast fails.
        return (WebView) ((BookPagerAdapter) pager.getAdapter()).getCurrentFragment().getView();
    }

    /** The first web view in the view, or null. */
    static WebView webView(View view) {
        // Depth first; the first web view found is returned.
        if (view instanceof WebView)
            return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** The HTML last loaded into the web view, which Robolectric does not draw. */
    static String html(WebView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** Taps a link of the web view's page. */
    static void follow(WebView view, String link) {
        // Calls the client's link handler directly, with the link resolved against the asset
        // folder as the page's links are.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/" + link);
        idle();
    }
}
