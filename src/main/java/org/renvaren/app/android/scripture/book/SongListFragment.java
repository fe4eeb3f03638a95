package org.renvaren.app.android.scripture.book;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.renvaren.app.android.common.files.DisplayUtils;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.adapter.SongListAdapter;
import org.renvaren.app.android.scripture.e.ScriptureSelectorPopup;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.IndexEntry;
import org.renvaren.app.lib.passage.IndexEntryList;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.scripture.export.SortOrder;

/**
 * The songs of a song book, in the order of the book's index file for the given sort order (the
 * file by number or the file by title), with a fast-scroll index.
 */
public class SongListFragment extends Fragment {
    private AppContext project;

    public static SongListFragment newInstance(AppContext project, String bookId, SortOrder order) {
        SongListFragment fragment = new SongListFragment();
        Bundle args = new Bundle();
        args.putString("book", bookId);
        args.putString("order", order.name());
        fragment.setArguments(args);
        // The project is not in the arguments; after recreation it is null and onCreateView falls
        // back to the app's library.
        fragment.setProject(project);
        return fragment;
    }

    public void setProject(AppContext project) {
        this.project = project;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScriptureApp app = (ScriptureApp) getActivity().getApplicationContext();
        if (project == null)
            project = app.getLibrary();
        SortOrder order = SortOrder.valueOf(getArguments().getString("order"));
        Book book = null;
        // The first collection holding the book wins; later ones are not asked once it is found.
        for (Scripture scripture : project.getBooks()) {
            if (book == null)
                book = scripture.findBook(getArguments().getString("book"));
        }
        // The definition keeps the index file names in the book's display title and subtitle.
        String indexFile = (order == SortOrder.BY_SONG_NUMBER) ? book.getDisplayTitle() : book.getSubtitle();
        IndexEntryList songs = new IndexEntryList();
        List<String> lines = app.getAppCache().listEntries(indexFile, false);
        // With no index file the list stays empty.
        if (lines != null)
            songs.parseEntries(lines);
        SongListAdapter adapter = new SongListAdapter(getActivity(), project, book, songs, order);
        // 50 dp in pixels for the screen's density, such as 100 px at density 2.
        adapter.setItemWidth(DisplayUtils.dpToPx(getActivity(), 50));
        ListView list = new ListView(getActivity());
        list.setFastScrollEnabled(true);
        list.setAdapter(adapter);
        // A tapped song opens in the reader: its number is the song book's chapter.
        Book songBook = book;
        list.setOnItemClickListener((parent, row, position, id) -> ((ScriptureSelectorPopup.OnSelectListener) getActivity())
                .onVerseSelected(songBook, ((IndexEntry) adapter.getItem(position)).getIndex(), 0));
        return list;
    }
}
