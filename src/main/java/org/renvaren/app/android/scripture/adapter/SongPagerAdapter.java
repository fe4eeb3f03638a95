package org.renvaren.app.android.scripture.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import org.renvaren.app.android.scripture.book.SongListFragment;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.scripture.export.SortOrder;

/**
 * Two pages: position 0 is sorted by number, and any other position by title. setProject and
 * setBook must be called before pages are requested, because getItem(int) reads the book id.
 */
public class SongPagerAdapter extends FragmentStatePagerAdapter {

    private AppContext project;
    private Book book;
    private SongListFragment songListByNumber = null;
    private SongListFragment songListByTitle = null;
    private int pageCount = -1;

    public SongPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    private String translate(String term) {
        return Localizer.INSTANCE.translate(term);
    }

    @Override
    public int getItemPosition(Object object) {
        // force refresh of all pages
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        SongListFragment fragment;
        if (position == 0) {
            // Each fragment is created once and then reused. The project is set again on every
            // request, so a new project reaches existing fragments.
            if (songListByNumber == null) {
                songListByNumber = SongListFragment.newInstance(this.project, this.book.getBookId(),
                        SortOrder.BY_SONG_NUMBER);
            }
            fragment = songListByNumber;
        } else {
            if (songListByTitle == null) {
                songListByTitle = SongListFragment.newInstance(this.project, this.book.getBookId(),
                        SortOrder.BY_SONG_TITLE);
            }
            fragment = songListByTitle;
        }
        if (fragment != null) { fragment.setProject(this.project); }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    public void setProject(AppContext value) {
        this.project = value;
    }

    public void setBook(Book value) {
        book = value;
    }

    @Override
    public int getCount() {
        if (this.pageCount < 0) {
            // Fixed at 2 on the first call and never changed afterwards.
            this.pageCount = 2; // number or title order
        }
        return this.pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same split as getItem(int): 0 is number order, and any other position is title order.
        String key = position == 0 ? "Song_List_By_Number" : "Song_List_By_Title";
        return translate(key);
    }

}
