/*
 * Robolectric test of the song book: choosing the songs menu item puts a SongPagerAdapter with a
 * by-number and a by-title list on the reader's pager, and tapping a song puts the
 * BookPagerAdapter back with that song loaded. rows builds each row through the list adapter's
 * getView and joins its number and title, so a check covers the list's order and row text without
 * scrolling. The by-number list's adapter also acts as the section indexer for fast scrolling.
 */
package org.renvaren.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.Ui.html;
import static org.renvaren.app.Ui.idle;
import static org.renvaren.app.Ui.menu;
import static org.renvaren.app.Ui.page;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.adapter.BookPagerAdapter;
import org.renvaren.app.android.scripture.adapter.SongPagerAdapter;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** Job 18: the song book's songs by number and by title, with a fast-scroll index. */
@RunWith(RobolectricTestRunner.class)
public class SongsTest {
    /** The rows of the list: each song's number and title. */
    private static String rows(ListView list) {
        // Each row is built with a null convertView, and each ends with |, so a missing or extra
        // row changes the string.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            text.append(((TextView) row.findViewById(R.id.item_number)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.item_title)).getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void songsByNumberAndByTitle() throws Exception {
        Activity activity = AppStart.launch();
        Menu menu = new RoboMenu(activity);
        // The options menu is built on a RoboMenu so that the songs item can be checked as visible
        // before it is chosen.
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.string.menu_songs).isVisible());
        menu(activity, R.string.menu_songs);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.book_pager);
        SongPagerAdapter songs = (SongPagerAdapter) pager.getAdapter();
        ListView byNumber = (ListView) songs.getItem(0).getView();
        assertEquals("1 Morning Song|5 Evening Hymn|10 Song of the Sea|15 All Creatures Praise|20 Bread of Life|", rows(byNumber));
        SectionIndexer index = (SectionIndexer) byNumber.getAdapter();
        // Five songs get only two section labels, 10 and 20.
        assertArrayEquals(new Object[] { "10", "20" }, index.getSections());
        // Song 20 is in the section "20"; song 15 and a section past the end in the section "10" and the last
        assertEquals(1, index.getSectionForPosition(4));
        assertEquals(0, index.getSectionForPosition(3));
        assertEquals(4, index.getPositionForSection(5));

        // The title list is read after the pager moves to its second page.
        pager.setCurrentItem(1);
        idle();
        ListView byTitle = (ListView) songs.getItem(1).getView();
        // Songs are ordered by title here, each keeping its number.
        assertEquals("15 All Creatures Praise|20 Bread of Life|5 Evening Hymn|1 Morning Song|10 Song of the Sea|", rows(byTitle));
        // The title list has no sections, so it shows no fast-scroll labels.
        assertEquals(0, ((SectionIndexer) byTitle.getAdapter()).getSections().length);
        assertEquals("By number", songs.getPageTitle(0));
        assertEquals("By title", songs.getPageTitle(1));

        // A tapped row opens its song in the reader
        byTitle.performItemClick(byTitle.getAdapter().getView(2, null, byTitle), 2, 2);
        idle();
        assertTrue(pager.getAdapter() instanceof BookPagerAdapter);
        assertTrue(html(page(activity)), html(page(activity)).contains("The day is done, we rest in peace."));

        // Opening the songs again and pressing back puts the book adapter back without a song
        // being chosen.
        menu(activity, R.string.menu_songs);
        activity.onBackPressed();
        assertTrue(pager.getAdapter() instanceof BookPagerAdapter);
    }
}
