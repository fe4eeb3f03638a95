package org.renvaren.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.adapter.BookPagerAdapter;
import org.robolectric.RobolectricTestRunner;

/** Job 1: launched as a device would, the app shows the first chapter of the sample book John. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void showsFirstChapterOfFirstBook() throws Exception {
        ViewPager pager = (ViewPager) AppStart.launch().findViewById(R.id.book_pager);
        WebView page = (WebView) ((BookPagerAdapter) pager.getAdapter()).getCurrentFragment().getView();
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<div class=\"c\">1</div>"));
        assertTrue(html, html.contains("<span class=\"v\" id=\"v1\">1</span> In the beginning was the Word,"));
        assertTrue(html, html.contains("the Word was God."));
    }
}
