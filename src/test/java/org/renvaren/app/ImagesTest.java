/*
 * Picture tests. One launches the app, moves the book pager to John 2 and checks the figure markup
 * in the page's HTML. It then follows the figure's X-0 link and finds the picture in a fragment
 * tagged "image". The others call the picture-story parser, HtmlBuilder's markdown links for EPUB
 * output, and HtmlRenderer on the older fig markup directly, without the pager.
 */
package org.renvaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.Ui.follow;
import static org.renvaren.app.Ui.html;
import static org.renvaren.app.Ui.idle;
import static org.renvaren.app.Ui.page;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.lib.common.html.HtmlBuilder;
import org.renvaren.app.lib.common.html.OutputType;
import org.renvaren.app.lib.html.HtmlRenderer;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Chapter;
import org.renvaren.app.lib.passage.NoteCollector;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.passage.Token;
import org.renvaren.app.lib.passage.parser.bloom.BloomParser;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 16: the picture of a chapter opens full screen. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    @Test
    public void pictureOpensFullScreen() throws Exception {
        FragmentActivity activity = (FragmentActivity) AppStart.launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.book_pager);
        pager.setCurrentItem(2); // the introduction, John 1, John 2
        idle();
        String html = html(page(activity));
        assertTrue(html, html.contains("<div class=\"fig\"><a href=\"X-0\"><img src=\"illustrations/C01-JHN-cana.png\"/></a>\n"
                + "<div class=\"fig-caption\">The wedding at Cana</div></div>"));

        // X-0 is the link the page gives the first figure; following it opens the image fragment,
        // whose bitmap is checked by width (40 pixels).
        follow(page(activity), "X-0");
        ImageView image = (ImageView) activity.getSupportFragmentManager().findFragmentByTag("image").getView();
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    /** A picture-story page whose text blocks follow one another with nothing between them becomes a page. */
    @Test
    public void pictureStoryPageWithAdjacentTextBlocks() {
        Book book = new Book();
        // Two bloom-editable divs back to back, then an image, inside one bloom-page; the book
        // must then have page 1.
        new BloomParser(book).parse("<html><head></head><body><div class=\"bloom-page\"><div class=\"bloom-editable\">One</div>"
                + "<div class=\"bloom-editable\">Two</div><img src=\"a.png\"></div></body></html>", null);
        assertNotNull(book.findPage(1));
    }

    /** A markdown picture with a bare file name is looked for in the image folder of its output. */
    @Test
    public void markdownPictureIsInTheImageFolderOfItsOutput() {
        // The anonymous subclass gives access to replaceMarkdownLinks from inside HtmlBuilder.
        // With EPUB output, the bare map.png must come out as ../Images/map.png.
        String html = new HtmlBuilder(OutputType.EPUB) {
            String render() {
                return replaceMarkdownLinks("See ![A map](map.png)", "");
            }
        }.render();
        assertTrue(html, html.contains("<img class=\"image\" src=\"../Images/map.png\"/>"));
    }

    /** The older form of a figure; a picture that its book does not list has no prefix. */
    @Test
    public void olderFigureWithoutPrefix() throws Exception {
        // Launched only so the application has loaded its library; the activity itself is not
        // used.
        AppStart.launch();
        AppContext library = ((ScriptureApp) RuntimeEnvironment.getApplication()).getLibrary();
        Scripture scripture = library.getPrimaryBook();
        Book acts = scripture.findBook("ACT");
        Chapter page = acts.findPage(1);
        // The \fig marker is split by | into fields; map.png is a file its book does not list. The
        // expected src is illustrations/map.png, with none of the prefix the John figure's file
        // carries.
        page.addToken(new Token("p", "", "Look: \\fig Paul|map.png|span|||A map|1:1\\fig*"));
        String html = new HtmlRenderer(library).renderPage(scripture, acts, page, 0, new NoteCollector());
        assertTrue(html, html.contains("Look: <div class=\"fig\"><a href=\"X-0\"><img src=\"illustrations/map.png\"/></a>\n"
                + "<div class=\"fig-caption\">A map</div></div>"));
    }
}
