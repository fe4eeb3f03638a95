/*
 * Runs the text search over the library. A ViewSwitcher holds two pages: the search entry page and
 * the results page. The entry page is built either from native widgets or, when audio is enabled,
 * as an HTML page in a web view whose links come back through handleSearchUrl. Starting a search
 * stores the parameters and clears old results in the library, then moves the switcher to the
 * results page. It then runs a SearchTask, which feeds matches into either a list adapter or,
 * through the activity listener, into addSearchResult for the web view. Results kept in the
 * library survive recreation of the fragment: onCreateView opens straight on the results page when
 * any exist. The hosting activity must implement SearchTask.SearchListener.
 */
package org.renvaren.app.android.scripture.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.regex.Pattern;

import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.components.PageListener;
import org.renvaren.app.android.common.components.WebViewBase;
import org.renvaren.app.android.common.files.DisplayUtils;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.adapter.SearchResultsAdapter;
import org.renvaren.app.lib.common.data.Config;
import org.renvaren.app.lib.common.data.SearchParams;
import org.renvaren.app.lib.common.data.css.CssRule;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.html.SearchPage;
import org.renvaren.app.lib.passage.Note;

public class SearchFragment2 extends SearchFragment {

    private View rootView;
    /**
     * This is the hosting activity, cast in onAttach. It is passed to every SearchTask and
     * receives selections from both result views.
     */
    private SearchTask.SearchListener listener;
    // Search Page
    private EditText searchEdit;
    private Typeface entryTypeface;
    private TextView searchButton;
    private LinearLayout buttonsLayout = null;
    private CheckBox wholeWordsBox;
    /**
     * Working copy of the whole-words option for the web-based entry page. handleSearchUrl toggles
     * it there and uses it when it builds the parameters. The native page reads its checkbox
     * instead.
     */
    private boolean wholeWordsChecked;
    private CheckBox accentsBox;
    private boolean accentsChecked;
    private WebViewBase searchView;
    // Results Page
    private ViewSwitcher switcher;
    private View shadowLine;
    private View progressView;
    private TextView infoLeft;
    private TextView infoRight;
    private TextView progressLabel;
    private ProgressBar progressBar;
    private TextView progressButton;
    private Typeface infoTypeface;
    private SearchTask searchTask = null;
    private SearchResultsAdapter resultAdapter;

    private ListView listView;
    private WebViewBase resultsView;
    private SearchPage resultFormatter;

    /**
     * Paints the view with a gradient built from the document's background colour and its toolbar
     * shadow colour. Null views are skipped.
     */
    private void applyBackground(View view) {
        if (view != null)
            DisplayUtils.setBackgroundCompat(view, DisplayUtils.createGradient(
                    getDocument().getStyleText("ui.background", "background-color"),
                    getDocument().getColors().getColor("ToolbarShadowColor", getDocument().getColorScheme())));
    }

    /**
     * Tells the HTML entry page to redraw a checkbox through its changeCheckbox function. For
     * example, option "chk-accents" with true produces a script calling changeCheckbox with that
     * id and the string form of true.
     */
    private void setCheckboxState(String option, boolean flag) {
        String script = "changeCheckbox('" + option + "', " + StringUtil.booleanToString(flag) + ")";
        searchView.evaluateScript(script);
    }

    /**
     * Empty search text only hides the keyboard. Otherwise the order matters: the library gets the
     * new parameters and loses its old results before the switcher flips and the info panel binds
     * its views. The new task then needs its context, source, adapter, listener and info views set
     * before execute, because the worker reads them while it runs.
     */
    private void startSearch(SearchParams params) {
        hideKeyboard();
        if (StringUtil.isNotEmpty(params.getText())) {
            library.setSearchParams(params);
            library.clearSearchResults();
            // showNext moves to the results page. cancelSearch calls showPrevious to return.
            switcher.showNext();
            initInfoPanel();
            searchTask = new SearchTask();
            searchTask.setContext(appContext);
            searchTask.setSearchSource(getLibrary());
            searchTask.setResultAdapter(resultAdapter);
            searchTask.setListener(listener);
            searchTask.setInfoViews(infoLeft, infoRight);
            listener.onSearchStarted();
            searchTask.execute();
        }
    }

    /**
     * Loads the default checkbox states from the config first, because both kinds of entry page
     * read them. When audio is enabled, the web-based page is built; otherwise the native widgets
     * are.
     */
    private void initFromSettings() {
        Config config = getDocument().getConfig();
        wholeWordsChecked = config.getBoolean("search-whole-words-default");
        accentsChecked = config.getBoolean("search-accents-default");

        if (isAudioEnabled())
            initSearchView();
        else
            initSearchViews();
    }

    @SuppressLint("NewApi")
    private void initSearchViews() {
        // Search Page
        entryTypeface = FontManager.INSTANCE.getTypeface(getScriptureApp(), getLibrary(), "ui.search.entry-text");
        searchEdit = (EditText)rootView.findViewById(R.id.edtSearch);
        String hint = localize("Search_Text_Hint");
        // In right-to-left mode the hint gets a leading space and the button label gets a space on
        // each side. On API 17 and later the field's text direction follows any RTL text.
        if (isCompact()) {
            hint = " " + hint;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                searchEdit.setTextDirection(EditText.TEXT_DIRECTION_ANY_RTL);
            }
        }
        searchEdit.setHint(hint);
        bindEditorAction();

        searchButton = (TextView)rootView.findViewById(R.id.btnSearch);
        String label = localize("Search");
        if (isCompact())
            label = " " + label + " ";
        searchButton.setText(label);
        bindSearchButton();

        Config config = getDocument().getConfig();
        wholeWordsBox = (CheckBox)rootView.findViewById(R.id.chkWholeWords);
        wholeWordsBox.setChecked(wholeWordsChecked);

        // Each checkbox is hidden when its "show" config flag is off. It keeps its default checked
        // state even when hidden, and createSearchParams still reads that state.
        if (!config.getBoolean("search-whole-words-show"))
            wholeWordsBox.setVisibility(View.GONE);
        else
            wholeWordsBox.setText(localize("Search_Match_Whole_Words"));

        accentsBox = (CheckBox)rootView.findViewById(R.id.chkAccents);
        accentsBox.setChecked(accentsChecked);

        if (!config.getBoolean("search-accents-show"))
            accentsBox.setVisibility(View.GONE);
        else
            accentsBox.setText(localize("Search_Match_Accents"));

        if (getDocument().getBoolean("search-input-buttons")) {
            // This stays null when the feature is off. onStart passes it to populateSearchButtons
            // either way.
            buttonsLayout = (LinearLayout) rootView.findViewById(R.id.viewButtons);
        }

        applyStyles();
    }

    /**
     * The web view is created only once per view lifetime; onDestroyView clears it. On creation it
     * replaces everything in the searchEntry layout and fills it. The search page HTML is reloaded
     * on every call, including when cancelSearch returns to this page.
     */
    private void initSearchView() {
        if (searchView == null) {
            LinearLayout vbox = (LinearLayout)rootView.findViewById(R.id.searchEntry);
            vbox.removeAllViews();
            searchView = createWebView();
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            searchView.setLayoutParams(params);
            vbox.addView((View)searchView, 0);
            searchView.configure();

            PageListener listener = new PageListener() {
                @Override
                public void onLinkClicked(String url) {
                    handleSearchUrl(url);
                }
            };
            searchView.setListener(listener);
        }

        String html = getResultFormatter().renderSearch(library.getPrimaryBook());
        searchView.loadHtml(html);
    }

    /**
     * Returns the parsed colour, with white as the fallback, so that applyStyles can also give it
     * to the list view without parsing it again.
     */
    private int applyBackgroundColor() {
        int bgColor = DisplayUtils.parseColorOrDefault(getDocument().getBackgroundColor(), Color.WHITE);
        rootView.setBackgroundColor(bgColor);
        if (searchView != null)
            searchView.setBackgroundColor(bgColor);
        if (resultsView != null)
            resultsView.setBackgroundColor(bgColor);
        return bgColor;
    }

    /**
     * Binds the results-page views and resets the progress area to a spinning bar with a Cancel
     * button. It then sets up either the web results view (audio enabled) or the list. When the
     * library already holds results, for example after the fragment is recreated, their count is
     * shown and the progress row is hidden.
     */
    private void initInfoPanel() {
        infoTypeface = getTypeface(getLibrary(), "ui.search.info-panel");
        progressView = rootView.findViewById(R.id.viewProgress);
        progressBar = (ProgressBar) rootView.findViewById(R.id.barSearchProgress);
        progressBar.setVisibility(View.VISIBLE);
        progressLabel = (TextView) rootView.findViewById(R.id.lblSearchProgress);
        progressLabel.setText(localize("Search_Searching"));
        progressButton = (TextView) rootView.findViewById(R.id.btnSearchProgress);
        progressButton.setText(localize("Search_Cancel_Button"));
        bindCancelButton();

        shadowLine = rootView.findViewById(R.id.shadowLine);
        infoLeft = (TextView)rootView.findViewById(R.id.lblSearchInfoLeft);
        infoRight = (TextView)rootView.findViewById(R.id.lblSearchInfoRight);

        if (isAudioEnabled())
            showSearchResults();
        else
            showListResults();

        // If there are existing results, show their count
        if (getLibrary().hasSearchResults()) {
            String msg = localize("Search_Number_Found");
            // Search_Number_Found is used as a format string. The count from the library's display
            // options fills its placeholder.
            String infoCount = String.format(msg, getLibrary().getDisplayOptions().getCount());
            infoRight.setText(infoCount);

            hideProgress();
        }
        applyStyles();
    }

    /**
     * The adapter is created once and wraps the library's result list. cancelSearch sets it to
     * null so that the next search gets a new adapter. Fast scroll is turned on, and on API 16 and
     * later it is always visible.
     */
    private void showListResults() {
        listView = (ListView)rootView.findViewById(R.id.lstView);
        bindResultClicks();
        if (resultAdapter == null) {
            resultAdapter = new SearchResultsAdapter(getActivity(), getLibrary(), getLibrary().getSearchResults());
        }
        listView.setFastScrollEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            listView.setFastScrollAlwaysVisible(true);
        }
        listView.setAdapter(resultAdapter);
    }

    /**
     * The native list is hidden and an HTML results view is placed first in the searchResults
     * layout. It is given height 0 and weight 2, so it shares the space with its siblings by
     * weight. It is created once per view lifetime. Each call reapplies the background and reloads
     * the full results page.
     */
    private void showSearchResults() {
        listView = (ListView)rootView.findViewById(R.id.lstView);
        listView.setVisibility(View.GONE);

        if (resultsView == null) {
            resultsView = createWebView();
            LinearLayout vbox = (LinearLayout)rootView.findViewById(R.id.searchResults);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            0, 2.0f);
            resultsView.setLayoutParams(params);
            vbox.addView((View)resultsView, 0);
            resultsView.configure();

            PageListener listener = new PageListener() {
                @Override
                public void onLinkClicked(String url) {
                    handleResultUrl(url);
                }
            };
            resultsView.setListener(listener);
        }
        applyBackgroundColor();
        updateResultsView();
    }

    private void updateResultsView() {
        if (resultsView != null) {
            String html = getResultFormatter().renderResults(library.getPrimaryBook());
            resultsView.loadHtml(html);
        }
    }

    /**
     * Created on first use and then reused by the search page, the full results page and single
     * result rows.
     */
    private SearchPage getResultFormatter() {
        if (resultFormatter == null) {
            resultFormatter = new SearchPage(library);
        }
        return resultFormatter;
    }

    /**
     * The task is cancelled only while the button still reads Cancel. After showNoMatches has
     * changed the label to the "search again" text, the press just goes back. Either way the
     * switcher returns to the entry page and the adapter is dropped. The entry page is then
     * rebuilt from the config defaults.
     */
    private void cancelSearch() {
        if (progressButton.getText().equals(localize("Search_Cancel_Button"))) {
            searchTask.cancel(true);
        }
        switcher.showPrevious();
        resultAdapter = null;
        initFromSettings();
    }

    private void bindSearchButton() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchParams params = createSearchParams();
                startSearch(params);
            }
        });
    }

    private void bindCancelButton() {
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSearch();
            }
        });
    }

    /**
     * Only the IME search action starts a search and consumes the event. Other editor actions
     * return false and keep their default handling.
     */
    private void bindEditorAction() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SearchParams params = createSearchParams();
                    startSearch(params);
                    return true;
                }
                return false;
            }
        });
    }

    private void bindResultClicks() {
        if (listView != null) {
            // Blocking descendant focus keeps focusable views inside a row from taking the click,
            // so onItemClick receives it.
            listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    onResultSelected(position);
                }
            });
        }
    }

    /**
     * Reads the native widgets: the trimmed field text and both checkbox states. The pattern is
     * built from the same trimmed text and the whole-words box. The limit is fixed at 66, the same
     * value that handleSearchUrl uses.
     */
    private SearchParams createSearchParams() {
        SearchParams params = new SearchParams();
        params.setText(searchEdit.getText().toString().trim());
        params.setPattern(buildPattern(params.getText(), wholeWordsBox.isChecked()));
        params.setWholeWords(wholeWordsBox.isChecked());
        params.setAccents(accentsBox.isChecked());
        params.setLimit(66);
        return params;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && searchEdit != null)
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && searchEdit != null)
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * In whole-words mode the search text is capture group 2. It is bounded by start or end of
     * text, whitespace, ASCII punctuation, guillemets, curly quotes, U+200B or U+FEFF. For
     * example, "love" becomes "(^|…)(\Qlove\E)($|…)". Otherwise the text is group 1,
     * "(\Qlove\E)". The text is quoted, so it is matched as typed.
     */
    private String buildPattern(String findText, boolean wholeWords) {
        findText = Pattern.quote(findText);
        if (wholeWords)
            return "(^|\\s|\\p{Punct}|\\u00AB|\\u2018|\\u201C|\\u200B|\\uFEFF)(" + findText +
                ")($|\\s|\\p{Punct}|\\u00BB|\\u2019|\\u201D|\\u200B|\\uFEFF)";
        else
            return "(" + findText + ")";
    }

    private void onResultSelected(int position) {
        // The search is paused, not cancelled, before the listener is told about the selection.
        // Results found so far stay in the library.
        Log.i("Search Results", "User selected item: " + Integer.toString(position));
        if (searchTask != null)
            searchTask.setPaused(true);
        listener.onResultSelected(position);
    }

    /**
     * Links from the HTML entry page are normalized first. "C-" plus a known checkbox id flips the
     * matching stored flag and sends the new state back to the page; unknown ids are ignored. "S-"
     * plus encoded text decodes it and runs a search with the stored flags. For example, "S-love"
     * searches for "love".
     */
    private void handleSearchUrl(String url) {
        url = StringUtil.normalize(url);
        if (url.startsWith("C-")) {
            String option = url.substring(2);
            boolean flag = false;
            if (option.equals("chk-whole-words")) {
                wholeWordsChecked = !wholeWordsChecked;
                flag = wholeWordsChecked;
            } else if (option.equals("chk-accents")) {
                accentsChecked = !accentsChecked;
                flag = accentsChecked;
            } else {
                // Unknown checkbox
                return;
            }
            setCheckboxState(option, flag);
        } else if (url.startsWith("S-")) {
            String searchText = decodeUrl(url.substring(2));
            SearchParams params = new SearchParams();
            params.setText(searchText.trim());
            params.setPattern(buildPattern(params.getText(), wholeWordsChecked));
            params.setWholeWords(wholeWordsChecked);
            params.setAccents(accentsChecked);
            params.setLimit(66);
            startSearch(params);
        }
    }

    /**
     * Result links look like "R-" followed by a position. For example, "R-3" selects the result at
     * index 3. Any other link is ignored.
     */
    private void handleResultUrl(String url) {
        url = StringUtil.normalize(url);
        if (url.startsWith("R-")) {
            String indexString = url.substring(2);
            onResultSelected(Integer.parseInt(indexString));
        }
    }

    @Override
    protected boolean isCompact() {
        return library.getPrimaryBook().isRightToLeft();
    }

    /**
     * Each widget is styled only if it exists. The native entry page, the web-based entry page and
     * the results page each create a different set, and the others stay null. The info labels are
     * styled only when the list view exists.
     */
    public void applyStyles() {
        if (searchEdit != null) {
            CssRule cssRule = getDocument().getFontFor("ui.search.entry-text", library.getPrimaryBook(), null);
            getFontManager().applyFontStyleToView(library, searchEdit, cssRule, getActivity());
        }
        if (searchButton != null) {
            Typeface buttonFont = getTypeface(getLibrary(), "ui.search.button");
            applyBoxStyle(getLibrary(), searchButton, "ui.search.button", buttonFont);
        }
        updateButtonStyles();
        if (progressLabel != null) {
            Typeface labelFont = getTypeface(getLibrary(), "ui.search.progress-label");
            getFontManager().applyTypefaceToView(library, progressLabel, "ui.search.progress-label", labelFont);
        }
        if (progressButton != null) {
            Typeface buttonFont = getTypeface(getLibrary(), "ui.search.progress-button");
            applyBoxStyle(getLibrary(), progressButton, "ui.search.progress-button", buttonFont);
        }
        if (wholeWordsBox != null || accentsBox != null) {
            Typeface font = getTypeface(getLibrary(), "ui.search.checkbox");
            if (wholeWordsBox != null )
                getFontManager().applyTypefaceToView(library, wholeWordsBox, "ui.search.checkbox", font);
            if (accentsBox != null)
                getFontManager().applyTypefaceToView(library, accentsBox, "ui.search.checkbox", font);
        }
        int bckColor = applyBackgroundColor();
        applyBackground(shadowLine);
        if (listView != null) {
            listView.setBackgroundColor(bckColor);
            getFontManager().applyTypefaceToView(library, infoLeft, "ui.search.info-panel", infoTypeface);
            getFontManager().applyTypefaceToView(library, infoRight, "ui.search.info-panel", infoTypeface);
        }
    }

    @Override
    protected void onButtonSelected(String buttonText) {
        insertText(buttonText, searchEdit);
    }

    /**
     * Used only with the web results view; without it the note is neither stored nor shown. The
     * note is appended to the library's results, and its position becomes the row index: the first
     * note gets index 0 and also hides the progress row. The rendered row has its double quotes
     * escaped and its newlines removed so it fits in the double-quoted argument of the page's
     * addSearchResult call.
     */
    public void addSearchResult(Note note) {
        if (resultsView != null) {
            library.getSearchResults().add(note);
            int index = library.getSearchResults().size() - 1;
            if (index == 0)
                hideProgress();

            SearchPage formatter = getResultFormatter();
            String html = formatter.renderResult(note, library.getPrimaryBook(), index);
            html = html.replace("\"", "\\\"").replace("\n", "");
            String script = "addSearchResult(\"" + html + "\");";
            resultsView.evaluateScript(script);
        }
    }

    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Shows the progress row again with its bar hidden. The button label changes, so a later press
     * in cancelSearch only returns to the entry page.
     */
    public void showNoMatches() {
        progressView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressLabel.setText(localize("Search_No_Matches_Found"));
        progressButton.setText(localize("Search_Again_Button"));
    }

    /**
     * The hosting activity must implement SearchTask.SearchListener. Otherwise the cast fails and
     * is rethrown with the activity's name in the message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (SearchTask.SearchListener)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSearchListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        switcher = (ViewSwitcher)rootView.findViewById(R.id.viewSwitcher);
        // Results already in the library skip the entry page entirely. The switcher starts on its
        // results page and the info panel is built straight away.
        if (getLibrary().hasSearchResults()) {
            switcher.showNext();
            initInfoPanel();
        } else {
            initFromSettings();
        }
        return rootView;
    }

    /**
     * Both web views are destroyed and cleared here, so the next onCreateView builds new ones
     * instead of reusing views from the old layout.
     */
    @Override
    public void onDestroyView() {
        if (searchView != null) {
            searchView.destroyView();
            searchView = null;
        }
        if (resultsView != null) {
            resultsView.destroyView();
            resultsView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Shows the keyboard when we start the activity.
        super.onResume();
        // The keyboard is raised only on the entry page, meaning when the library holds no
        // results, and only when the native field exists.
        if (!getLibrary().hasSearchResults()) {
            if (searchEdit != null) {
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                showKeyboard();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the entry page, the input buttons are filled on each start and the entry typeface is
        // set on the native field. buttonsLayout is still null when the document flag is off.
        if (!getLibrary().hasSearchResults()) {
            populateSearchButtons(buttonsLayout);
            if (entryTypeface != null && searchEdit != null)
                searchEdit.setTypeface(entryTypeface);
        }
    }
}
