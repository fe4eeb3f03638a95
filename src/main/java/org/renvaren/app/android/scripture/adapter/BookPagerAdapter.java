/*
 * Feeds a view pager with one BookFragment per page, in one of two modes chosen by the
 * "book-swipe-between-books" setting on each call. In book mode pages span the whole book
 * collection: getCount uses the collection's page count, and getItem turns a pager position into a
 * book id plus a page within that book, mirrored for right-to-left collections. Otherwise pages
 * belong to the current chapter's book, counted as fragmentCount plus one for an introduction. The
 * fragment on screen is tracked so swipe changes can reach it.
 */
package org.renvaren.app.android.scripture.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import org.renvaren.app.android.scripture.AppState;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.book.BookFragment;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Scripture;

public class BookPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private AppContext project;
    private Scripture bookCollection;
    private BookFragment currentFragment = null;
    private int fragmentCount = 0;
    private int initialCount = 0;
    private boolean swipeEnabled = false;

    public BookPagerAdapter(Context context, FragmentManager fm, AppContext project, Scripture bookCollection,
                            int fragmentCount, int initialCount) {
        super(fm);
        // The application context is kept, and getAppState casts it to ScriptureApp, so the app's
        // Application class must be that type.
        this.context = context.getApplicationContext();
        this.project = project;
        this.bookCollection = bookCollection;
        this.fragmentCount = fragmentCount;
        this.initialCount = initialCount;
    }

    private void recountPages(Scripture bookCollection) {
        for (Book book : bookCollection.getBooks()) {
            getAppState().recomputePages(bookCollection, book);
            // For each book, 1 or 0 for an introduction goes to setEndPage and the filtered page
            // count to setStartPage, and both are passed to addPageCount; a book with an
            // introduction and 12 filtered pages contributes 1 and 12.
            book.setEndPage(book.hasIntroduction() ? 1 : 0);
            bookCollection.addPageCount(book.getEndPage());
            book.setStartPage(book.getFilteredPageCount());
            bookCollection.addPageCount(book.getStartPage());
        }
    }

    private boolean isReversed() {
        return bookCollection.isRightToLeft();
    }

    private boolean isSwipeBetweenBooks() {
        return project.getTextSource().getBoolean("book-swipe-between-books");
    }

    private boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    private AppState getAppState() {
        return ((ScriptureApp) context).getAppState();
    }

    @Override
    public int getItemPosition(Object object) {
        // force refresh of all pages
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Book book;
        int pageNum = position;
        int nPageOffset;
        String bookId;
        Scripture chapterContainer = bookCollection;
        boolean bookMode = isSwipeBetweenBooks();
        if (bookMode) {
            int bookCount = chapterContainer.getPageCount();
            if (isReversed()) {
                // Mirrors the position for right-to-left order: with 50 pages, position 0 maps to
                // page 49 and position 49 to page 0.
                pageNum = bookCount - pageNum - 1;
            }
            book = chapterContainer.getBookAt(pageNum);
            if (book != null) {
                bookId = book.getBookId();
                nPageOffset = chapterContainer.getBookOffset(book);
                // Subtracting the book's offset gives the page within that book; if the book
                // begins at page 40, page 43 becomes page 3.
                pageNum = pageNum - nPageOffset;
            } else {
                // A position that maps to no book yields an empty id and page 0 rather than
                // failing here.
                bookId = "";
                pageNum = 0;
            }
        } else {
            book = project.getCurrentChapter();
            bookId = (book != null) ? book.getBookId() : "";
        }
        BookFragment fragment = BookFragment.newInstance(bookId, chapterContainer.getId(), pageNum, initialCount);
        fragment.setSwipeEnabled(isSwipeEnabled());
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        int size;
        boolean bookMode = isSwipeBetweenBooks();
        if (bookMode) {
            if (bookCollection == null) {
                size = 0;
            } else {
                size = bookCollection.getPageCount();
                // A count of zero is taken as cleared data, so pages are recounted and read again;
                // if it is still zero the pager is empty.
                if (size == 0) {
                    // reference data cleared, recalculate
                    recountPages(bookCollection);
                    size = bookCollection.getPageCount();
                }
            }
        } else {
            size = fragmentCount;
            Book book = project.getCurrentChapter();
            if (book != null && book.hasIntroduction()) {
                size++;
            }
        }
        return size;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    	// Remembers whichever fragment the pager reports as primary; the object must be a
    	// BookFragment.
    	if (currentFragment != object) {
	        currentFragment = (BookFragment) object;
    	}
        super.setPrimaryItem(container, position, object);
    }

    public BookFragment getCurrentFragment() {
        return currentFragment;
    }

    public void setSwipeEnabled(boolean value) {
        swipeEnabled = value;
        // Only turning swipe on refreshes the visible fragment; turning it off just stores the
        // flag for fragments created later.
        if (currentFragment != null && isSwipeEnabled()) {
            currentFragment.refreshVerseData();
        }
    }

}
