package org.renvaren.app.android.scripture.book;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.renvaren.app.android.common.components.PageListener;
import org.renvaren.app.android.common.components.WebViewBase;
import org.renvaren.app.android.scripture.AppState;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Chapter;
import org.renvaren.app.lib.passage.NoteCollector;
import org.renvaren.app.lib.passage.Scripture;

/**
 * One page of a book in the reader's pager, shown in a web view. Page 0 is the introduction when
 * the book has one; the other pages are the book's chapters in order.
 */
public class BookFragment extends Fragment {
    private WebViewBase webView;
    private boolean swipeEnabled;
    private Scripture scripture;
    private Book book;
    private NoteCollector notes;

    /**
     * @param initialCount not needed by the page itself
     */
    public static BookFragment newInstance(String bookId, String collectionName, int page, int initialCount) {
        // Only the book, collection and page are kept, in the arguments, which survive recreation
        // of the fragment; initialCount is dropped.
        BookFragment fragment = new BookFragment();
        Bundle args = new Bundle();
        args.putString("book", bookId);
        args.putString("collection", collectionName);
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    private ScriptureApp getApp() {
        return (ScriptureApp) getActivity().getApplicationContext();
    }

    /** Null when the collection, the book or the page does not exist; keeps the collection and book. */
    private Chapter findPage(AppContext library) {
        for (Scripture scripture : library.getBooks()) {
            // The first collection with a matching id is used; when the book is not in it, no
            // other collection is tried.
            if (!scripture.getId().equals(getArguments().getString("collection")))
                continue;
            this.scripture = scripture;
            book = scripture.findBook(getArguments().getString("book"));
            int page = getArguments().getInt("page");
            if (book == null)
                return null;
            if (book.hasIntroduction()) {
                if (page == 0)
                    return book.getIntroduction();
                // With an introduction, page 3 is index 2 of the filtered pages; without one, page
                // 3 is index 3.
                page--;
            }
            List<Chapter> pages = book.getFilteredPages();
            // A page past the last one, or a book with no filtered pages, gives null.
            return (pages != null && page < pages.size()) ? pages.get(page) : null;
        }
        return null;
    }

    /**
     * The page's HTML, made by the app's renderer, which collects the page's notes; it opens at
     * the verse chosen for it.
     */
    private String buildHtml(Chapter page) {
        // A new collector on each render, so note and picture numbers refer to the page loaded
        // last.
        notes = new NoteCollector();
        AppState state = getApp().getAppState();
        // A missing page loads an empty document.
        return (page != null) ? state.getRenderer().renderPage(scripture, book, page, state.getVerse(page), notes) : "";
    }

    /** Makes the page the current chapter, as the pager shows it. */
    public void select(AppContext library, AppState state) {
        Chapter page = findPage(library);
        // Nothing is selected when the page is not found.
        if (page != null)
            state.selectChapter(scripture, book, page);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = getApp().createWebView(getApp().getLibrary(), getActivity());
        webView.configure();
        ((View) webView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While swiping is off, the pager may not take the gesture from the page.
                view.getParent().requestDisallowInterceptTouchEvent(!swipeEnabled);
                // Returning false lets the web view still handle the touch itself.
                return false;
            }
        });
        webView.setListener(new PageListener() {
            @Override
            public void onLinkClicked(String url) {
                // "F-n" links to the n-th note of the page, "X-n" to its n-th picture
                String path = StringUtil.getLinkPath(url);
                // For "F-3" the activity gets note 3 with this page's notes; the activity must
                // implement OnPopupLinkListener. Other links are ignored.
                if (path.startsWith("F-"))
                    ((FootnoteDialog.OnPopupLinkListener) getActivity()).onFootnoteRef(scripture, StringUtil.toInt(path.substring(2)), notes);
                else if (path.startsWith("X-"))
                    ((FootnoteDialog.OnPopupLinkListener) getActivity()).onPictureRef(scripture, StringUtil.toInt(path.substring(2)), notes);
            }
        });
        // Before the view exists refreshVerseData does nothing, so the first load happens here.
        refreshVerseData();
        return (View) webView;
    }

    public void setSwipeEnabled(boolean value) {
        // False until set, so by default the page keeps every gesture from the pager.
        swipeEnabled = value;
    }

    /** Loads the page again, so that changes to it show. */
    public void refreshVerseData() {
        if (webView != null)
            webView.loadHtml(buildHtml(findPage(getApp().getLibrary())));
    }
}
