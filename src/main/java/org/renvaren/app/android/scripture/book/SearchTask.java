/*
 * Runs a search in the background and delivers each match to the UI thread. The fragment calls the
 * setters and then execute. doInBackground loads the localized progress strings and runs the
 * SearchWorker, which reports back through the SearchCallbacks methods. onResultsUpdated
 * republishes each note as progress, so onProgressUpdate adds it to the list adapter or passes it
 * to the listener. It also refreshes the info labels. When the worker returns, onPostExecute
 * clears the left label and reports the end of the search to the listener.
 */
package org.renvaren.app.android.scripture.book;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import java.util.UnknownFormatConversionException;

import org.renvaren.app.android.scripture.AppState;
import org.renvaren.app.android.scripture.ScriptureApp;
import org.renvaren.app.android.scripture.adapter.SearchResultsAdapter;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.html.HtmlRenderer;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Chapter;
import org.renvaren.app.lib.passage.Note;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.scripture.search.SearchCallbacks;
import org.renvaren.app.lib.scripture.search.SearchWorker;

/**
 * Has no parameters and no result. Progress values are the found notes.
 */
public class SearchTask extends AsyncTask<Void, Note, Void> implements SearchCallbacks {

    public interface SearchListener
    {
        void onSearchStarted();
        void onSearchFinished();
        void onFirstResult();
        void onResultFound(Note note);
        void onResultSelected(int index);
    }

    private Context appContext;
    private SearchResultsAdapter resultAdapter;
    private SearchListener listener;
    private AppContext searchSource;
    private TextView infoLeft;
    private TextView infoRight;
    private String searchingText;
    private String foundFormat;
    /**
     * The worker is given this task as its callbacks when the field is created. setSearchSource
     * must hand it the source before execute runs.
     */
    private SearchWorker searchWorker = new SearchWorker(this);

    /**
     * The left label shows the given text. The right label shows the current count formatted with
     * the localized Search_Number_Found string. If that string has an unknown conversion, the
     * right label is cleared instead of failing.
     */
    private void updateProgress(String text) {
        if (infoLeft != null)
            infoLeft.setText(text);
        if (infoRight != null) {
            try {
                String formattedText = String.format(foundFormat,
                        searchSource.getDisplayOptions().getCount());
                infoRight.setText(formattedText);
            }
            catch (UnknownFormatConversionException e) {
                infoRight.setText("");
            }
        }
    }

    /**
     * appContext holds the application context saved by setContext. It is cast to ScriptureApp, so
     * this needs setContext to have run.
     */
    private AppState getAppState() {
        return ((ScriptureApp)appContext).getAppState();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // These strings are loaded before the worker starts, so every progress update that follows
        // already has them.
        searchingText = Localizer.INSTANCE.translate("Search_Searching");
        foundFormat = Localizer.INSTANCE.translate("Search_Number_Found");
        searchWorker.run();
        return null;
    }

    /**
     * Only the first value is used. With an adapter, each note is added to the list, and when the
     * list reaches one row the listener gets onFirstResult. Without an adapter, each note goes to
     * the listener. The labels refresh even for a null note.
     */
    @Override
    protected void onProgressUpdate(Note... values) {
        if (values != null) {
            Note note = values[0];
            if (note != null) {
                if (resultAdapter != null) {
                    resultAdapter.add(note);
                    if (resultAdapter.getCount() == 1)
                        listener.onFirstResult();
                }
                else {
                    // No adapter: pass the note on to the listener
                    listener.onResultFound(note);
                }
            }
        }
        updateProgress(searchingText);
    }

    @Override
    public HtmlRenderer getRenderer() {
        return getAppState().getRenderer();
    }

    public void setContext(Context context) {
        // The application context is stored instead of the passed one, so the task holds no
        // reference to the activity.
        appContext = context.getApplicationContext();
    }

    public void setInfoViews(TextView left, TextView right) {
        infoLeft = left;
        infoRight = right;
    }

    @Override
    protected void onPostExecute(Void result) {
        onSearchDone(result);
    }

    /**
     * The left label is cleared and the right label keeps the final count before the listener is
     * told the search is over.
     */
    protected void onSearchDone(Void result) {
        updateProgress("");
        listener.onSearchFinished();
    }

    public void setResultAdapter(SearchResultsAdapter adapter) {
        resultAdapter = adapter;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public void setSearchSource(AppContext searchSource) {
        this.searchSource = searchSource;
        searchWorker.setSource(searchSource);
    }

    @Override
    public void onFirstResult(Scripture scripture, Book book) {
        // On the first match the app state selects that match's collection and book.
        getAppState().selectBook(scripture, book);
    }

    @Override
    public void onResultFound(Scripture scripture, Book book, Chapter chapter) {
        // Each match navigates the app state to its chapter, with false passed as the last
        // argument.
        getAppState().navigateTo(scripture, book, chapter, false);
    }

    @Override
    public void onResultsUpdated(Note result) {
        // publishProgress hands the note to onProgressUpdate on the UI thread.
        publishProgress(result);
    }

    public void setPaused(boolean paused) {
        // Passed straight to the worker. The fragment sets it to true when the user opens a
        // result.
        searchWorker.setPaused(paused);
    }
}
