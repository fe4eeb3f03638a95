package org.renvaren.app;

import static org.junit.Assert.assertTrue;
import static org.renvaren.app.Ui.html;
import static org.renvaren.app.Ui.page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: launched as a device would, the app shows the first chapter of the sample book John. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void showsFirstChapterOfFirstBook() throws Exception {
        String html = html(page(AppStart.launch()));
        // Verse 1 has the id v1, which the reader scrolls to when a verse opens.
        assertTrue(html, html.contains("<div class=\"c\">1</div>"));
        assertTrue(html, html.contains("<span class=\"v\" id=\"v1\">1</span> In the beginning was the Word,"));
        assertTrue(html, html.contains("the Word was God."));
    }
}
