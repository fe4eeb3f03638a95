/*
 * Loads the library on first start into the application, where it outlives this activity: the
 * definition, then the contents, each book's text, the stored annotations and the settings. Unless
 * the expiry check stops it, the activity then shows the current chapter in a pager of book pages.
 * Menu items open screens in the screen container over the pager, with the back stack, or show
 * dialogs and popups. Every place chosen in a screen, popup or dialog ends in goTo, which closes
 * the screens, moves the app state and rebuilds the pager. The app's library and state are shared
 * with every fragment, and access codes are derived from a hash of the project key and the device
 * id.
 */
package org.renvaren.app.android.scripture;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

import org.renvaren.app.android.common.AudioFolderManager;
import org.renvaren.app.android.common.CommonActivity;
import org.renvaren.app.android.common.dialogs.AboutPageDialog;
import org.renvaren.app.android.common.dialogs.AccessCodeDialog;
import org.renvaren.app.android.common.dialogs.AddUserDialog;
import org.renvaren.app.android.common.dialogs.ImageViewerDialog;
import org.renvaren.app.android.common.dialogs.PinDialog;
import org.renvaren.app.android.common.dialogs.ShareCodeDialog;
import org.renvaren.app.android.common.dialogs.ShareDialog;
import org.renvaren.app.android.common.dialogs.UsersExportDialog;
import org.renvaren.app.android.common.popup.TextConfigPopup;
import org.renvaren.app.android.scripture.adapter.BookPagerAdapter;
import org.renvaren.app.android.scripture.adapter.SortOrderAdapter;
import org.renvaren.app.android.scripture.adapter.SongPagerAdapter;
import org.renvaren.app.android.scripture.audio.AudioFragment;
import org.renvaren.app.android.scripture.audio.OnAudioEventListener;
import org.renvaren.app.android.scripture.book.AnnotationsFragment;
import org.renvaren.app.android.scripture.book.BookFragment;
import org.renvaren.app.android.scripture.book.ContentsFragment;
import org.renvaren.app.android.scripture.book.FootnoteDialog;
import org.renvaren.app.android.scripture.book.HistoryFragment;
import org.renvaren.app.android.scripture.book.NoteFragment;
import org.renvaren.app.android.scripture.book.SearchFragment;
import org.renvaren.app.android.scripture.book.SearchFragment2;
import org.renvaren.app.android.scripture.book.SearchTask;
import org.renvaren.app.android.scripture.book.SettingsFragment;
import org.renvaren.app.android.scripture.book.ShareTextFragment;
import org.renvaren.app.android.scripture.e.ScriptureSelectorPopup;
import org.renvaren.app.lib.annotation.Annotation;
import org.renvaren.app.lib.common.analytics.ScreenViewEvent;
import org.renvaren.app.lib.common.data.AppSettings;
import org.renvaren.app.lib.common.data.SettingsStore;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.pagesource.PageChunkSource;
import org.renvaren.app.lib.passage.AppContext;
import org.renvaren.app.lib.passage.Book;
import org.renvaren.app.lib.passage.Chapter;
import org.renvaren.app.lib.passage.Note;
import org.renvaren.app.lib.passage.NoteCollector;
import org.renvaren.app.lib.passage.Scripture;
import org.renvaren.app.lib.passage.VerseReference;
import org.renvaren.app.lib.passage.parser.BookTextParser;
import org.renvaren.app.lib.scripture.contents.ContentsItem;
import org.renvaren.app.lib.scripture.export.AnnotationType;
import org.renvaren.app.lib.scripture.search.VerseItem;
import org.renvaren.app.lib.settings.Preferences;
import org.xml.sax.SAXException;

/**
 * The launcher activity. It loads the app definition, the contents and the books from the assets
 * through the app's loaders, shows the current book in a pager of its pages, and opens the other
 * screens from its menu; screens go over the pager, dialogs and popups over both. It is the host
 * that the fragments and dialogs call back: a place chosen in any of them is shown in the pager.
 */
public class ScriptureActivity extends CommonActivity implements ScriptureSelectorPopup.OnSelectListener,
        TextConfigPopup.TextConfigListener, FootnoteDialog.OnPopupLinkListener, OnAudioEventListener,
        SearchFragment.OnFragmentDestroyedListener, SearchFragment.OnNeedToReloadLibraryListener,
        SearchTask.SearchListener, ContentsFragment.OnContentsMenuListener, AnnotationsFragment.OnAnnotationsListener,
        HistoryFragment.OnHistoryListener, PinDialog.PinListener, ShareCodeDialog.Listener,
        AddUserDialog.AccessCodeGenerator {
    /** The app definition, in the assets; it names the other files. */
    private static final String DEFINITION = "appdef.xml";
    /**
     * Each entry is both the menu item's id and its title. onCreateOptionsMenu adds them in this
     * order, onPrepareOptionsMenu hides the screen-specific ones, and onOptionsItemSelected
     * switches on the same ids.
     */
    private static final int[] MENU = { R.string.menu_select, R.string.menu_search, R.string.menu_contents,
            R.string.menu_bookmarks, R.string.menu_notes, R.string.menu_highlights, R.string.menu_note,
            R.string.menu_history, R.string.menu_settings, R.string.menu_text_size, R.string.menu_share_app,
            R.string.menu_share_text, R.string.menu_about, R.string.menu_add_user, R.string.menu_access_code,
            R.string.menu_users, R.string.menu_share_code, R.string.menu_songs, R.string.menu_audio,
            R.string.menu_save_note, R.string.menu_delete_note, R.string.menu_sort, R.string.menu_share_all };
    /**
     * Holds the book adapter or, after the songs item, a SongPagerAdapter; the adapter field tells
     * the two apart.
     */
    private ViewPager pager;
    /**
     * Always the latest book adapter, even while the pager shows songs; comparing it with
     * pager.getAdapter() tells which pager is showing.
     */
    private BookPagerAdapter adapter;
    /**
     * Used for choosing a place, and also to show footnotes and the text size popup.
     */
    private ScriptureSelectorPopup selector;
    /**
     * The search screen last opened, or null once it is destroyed; the search callbacks do nothing
     * while it is null.
     */
    private SearchFragment2 search;

    /**
     * Each of these reads through the application every time, so after loadLibrary replaces the
     * library they see the new one; none may be used before a library exists.
     */
    private ScriptureApp getApp() {
        return (ScriptureApp) getApplication();
    }

    private AppContext getLibrary() {
        return getApp().getLibrary();
    }

    private Preferences getSettings() {
        return getLibrary().getTextSource();
    }

    private AppSettings getUserSettings() {
        return getSettings().getAppSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The library lives in the application, so a recreated activity reuses it and loads only
        // when there is none.
        if (getLibrary() == null)
            loadLibrary();
        // Checked before any layout is set: when it stops, only the expiry dialog is shown and the
        // rest of onCreate is skipped.
        if (stopsOnExpiry())
            return;
        setContentView(R.layout.activity_scripture);
        pager = (ViewPager) findViewById(R.id.book_pager);
        // The selector gets the pager so it can show its popups over it and read its layout
        // direction.
        selector = new ScriptureSelectorPopup(this, getLibrary(), pager);
        selector.setFragmentManager(getSupportFragmentManager());
        // The pager is hidden while a screen covers it.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> pager.setVisibility(
                getSupportFragmentManager().findFragmentById(R.id.screen) == null ? View.VISIBLE : View.INVISIBLE));
        // The page swiped to becomes the current chapter.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });
        // Only a fresh library has no current chapter; a recreated activity keeps the place it
        // had.
        if (getLibrary().getCurrentChapter() == null)
            navigateToStart();
        showCurrentPage();
    }

    /**
     * Reads the app definition, the contents and the text of each book into a new library, which
     * becomes the app's core context, then the saved settings.
     */
    private void loadLibrary() {
        // The library must be the core context before anything below calls getLibrary through the
        // application.
        AppContext library = new AppContext(DEFINITION);
        getApp().setCoreContext(library);
        AudioFolderManager files = getApp().getAppCache();
        PageChunkSource definition = new PageChunkSource();
        definition.setProject(library);
        try {
            // The definition text comes back as a StringBuilder and is handed to the parser as
            // UTF-8 bytes.
            definition.parse(new ByteArrayInputStream(files.openText(DEFINITION, false).toString()
                    .getBytes(StandardCharsets.UTF_8)));
        } catch (IOException | SAXException | ParserConfigurationException e) {
            // Without a readable definition nothing else can be loaded, so this is fatal.
            throw new IllegalStateException("Cannot read " + DEFINITION, e);
        }
        files.applyAudioFolder();
        files.applyStorageFolder();
        String contents = library.getRenderState().getContentsFile();
        // The contents screens are loaded only when the definition names a contents file.
        if (StringUtil.hasText(contents))
            library.getRenderState().loadContents(files.openText(contents, false).toString());
        Preferences settings = library.getTextSource();
        BookTextParser parser = new BookTextParser(settings.getStyleSheet());
        int books = 0;
        boolean verses = false;
        boolean audio = false;
        for (Scripture scripture : library.getBooks()) {
            for (Book book : scripture.getBooks()) {
                // A book's text is looked up by its title; a book with no text stays unparsed but
                // still counts toward the book total.
                StringBuilder text = files.openText(book.getTitle(), false);
                if (text != null)
                    parser.parse(text.toString(), book);
                books++;
                // Each flag is true as soon as any one book qualifies; for example two books, one
                // with sections, give has-audio true and has-multiple-books true.
                verses |= book.hasPages() && book.hasTaggedPage();
                audio |= !book.getSections().isEmpty();
            }
        }
        settings.setSessionFlag("has-verse-numbers", verses);
        settings.setSessionFlag("has-audio", audio);
        settings.setSessionFlag("has-multiple-books", books > 1);
        // Stored annotations are read only after every book's text is parsed; ChapterUpdater.load
        // walks every chapter and introduction of each book and reads those whose file exists.
        new ChapterUpdater(this, library).load();
        settings.initTextSizes();
        library.applyLayoutMode();
        // Settings are loaded and then restored, in that order, after text sizes and the layout
        // mode are set up.
        getApp().getSettingsLoader().loadSettings();
        getApp().getSettingsLoader().restoreSettings();
        // The code that onCodeAccepted stored, or null when none was ever accepted.
        getUserSettings().setAccessCode(getApp().getPrefs().getString("access-code", null));
    }

    /**
     * The place the app opens at: the definition's start reference, else the first chapter of the
     * first book.
     */
    private void navigateToStart() {
        Scripture scripture = getLibrary().getPrimaryBook();
        Book book = scripture.findBook(getSettings().getStartBook());
        // A start book that the collection doesn't have falls back to its default book.
        if (book == null)
            book = scripture.getDefaultBook();
        int number = getSettings().getStartChapter();
        // A start chapter of 0 or less means none was set; so does a number the book has no page
        // for, and both open the book's first page.
        Chapter chapter = (number > 0) ? book.findPage(number) : null;
        getApp().getAppState().navigateTo(scripture, book, chapter != null ? chapter : book.getFirstPage(), true);
    }

    /**
     * Shows the library's current chapter in a new pager of the current book, or of all books of
     * the collection when swiping goes between books, in reverse order for a right-to-left one.
     */
    private void showCurrentPage() {
        AppContext library = getLibrary();
        Scripture scripture = library.getPrimaryBook();
        Book book = library.getCurrentBook();
        Chapter chapter = library.getEffectiveSection();
        // A new adapter every time, which also replaces the song pager when one is showing.
        adapter = new BookPagerAdapter(this, getSupportFragmentManager(), library, scripture, book.getFilteredPageCount(), 0);
        adapter.setSwipeEnabled(true);
        pager.setAdapter(adapter);
        // The introduction is page 0, and a book with an introduction shifts its chapters up by
        // one: the third filtered chapter, index 2, becomes page 3.
        int page = chapter.isIntroduction() ? 0 : book.getFilteredPages().indexOf(chapter) + (book.hasIntroduction() ? 1 : 0);
        if (getSettings().getBoolean("book-swipe-between-books")) {
            // With swiping between books, all books share one pager, so the book's offset in the
            // collection is added.
            page += scripture.getBookOffset(book);
            if (scripture.isRightToLeft())
                page = adapter.getCount() - page - 1;
        }
        // Jumps straight to the page without the scroll animation.
        pager.setCurrentItem(page, false);
    }

    /** Makes the page at the position of the book pager the current chapter. */
    private void selectPage(int position) {
        // While songs are showing, positions belong to the song adapter, so nothing is selected
        // and the BookFragment cast is never attempted.
        if (pager.getAdapter() == adapter)
            ((BookFragment) adapter.getItem(position)).select(getLibrary(), getApp().getAppState());
    }

    /**
     * Closes the screens and shows the chapter of the book, or its first page when it has no such
     * chapter (0 is the introduction), at the verse when it is above 0.
     */
    private void goTo(Scripture scripture, Book book, int chapterNumber, int verse) {
        // A reference to a book the collection lacks ends here, and nothing changes.
        if (book == null)
            return;
        Chapter chapter = book.findPage(chapterNumber);
        // Pops the whole back stack, so every screen closes and the back stack listener makes the
        // pager visible again.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getApp().getAppState().navigateTo(scripture, book, chapter != null ? chapter : book.getDisplayFirstPage(), true);
        getApp().getAppState().selectVerse(verse);
        // Rebuilds the pager, since the book or its page count may have changed.
        showCurrentPage();
    }

    private void goTo(VerseReference reference) {
        Scripture scripture = getLibrary().findBookById(reference.getCollectionId());
        // A collection id the library doesn't know falls back to the primary collection; a book id
        // it doesn't know makes the book null, which goTo ignores.
        if (scripture == null)
            scripture = getLibrary().getPrimaryBook();
        goTo(scripture, scripture.findBook(reference.getBookId()), reference.getChapter(), reference.getFirstVerse());
    }

    private void goTo(Annotation entry) {
        // The annotation's own collection is looked up from its book, and it opens at verse 0.
        goTo(getLibrary().findBookContaining(entry.getBook()), entry.getBook(), entry.getChapter(), 0);
    }

    /**
     * Past the expiry that the definition sets, the app shows the expiry message, once a session
     * while it goes on, and stops there when the definition says so: nothing else shows, and OK
     * closes it. An install time that cannot be read counts as long ago.
     */
    private boolean stopsOnExpiry() {
        SettingsStore expiry = getSettings().getSettingsStore();
        // Stays 0 when the install time can't be read, which hasExpired sees as the earliest
        // possible time.
        long installed = 0;
        try {
            installed = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Expiry", e.getMessage());
        }
        // Not expired lets the app go on; so does a message already shown this session when the
        // expiry doesn't stop. When it does stop, the message is shown again on each create.
        if (!expiry.hasExpired(installed) || (getSettings().isExpiryShown() && !expiry.isStopOnExpiry()))
            return false;
        getSettings().setExpiryShown(true);
        // A disabled message shows empty; an enabled one is HTML turned into plain text.
        String message = expiry.isEnabled() ? Html.fromHtml(expiry.getValue()).toString().trim() : "";
        // OK closes the activity only when the expiry stops the app.
        showMessageDialog(null, message, expiry.isStopOnExpiry() ? this::finish : null, !expiry.isStopOnExpiry());
        return expiry.isStopOnExpiry();
    }

    /** The users screens are for the project's administrator: the keypad asks for the definition's PIN first. */
    private void showUsersScreen(int menuItem) {
        // With no PIN set, the users screen opens at once; otherwise PinDialog carries the menu
        // item id and onPinAccepted opens the screen.
        showScreen(StringUtil.hasText(getUserSettings().getPin()) ? PinDialog.newInstance(menuItem)
                : createUsersScreen(menuItem));
    }

    /** The users list, or the form that adds a user. */
    private Fragment createUsersScreen(int menuItem) {
        // Any other item id, in practice the add-user item, gets the form, which makes its codes
        // through this activity.
        if (menuItem == R.string.menu_users)
            return UsersExportDialog.newInstance();
        AddUserDialog form = AddUserDialog.newInstance();
        form.setCodeGenerator(this);
        return form;
    }

    private void showScreen(Fragment screen) {
        // Each screen replaces the one before it in the container and goes on the back stack, so
        // back or popBackStack closes it and shows the pager again.
        getSupportFragmentManager().beginTransaction().replace(R.id.screen, screen).addToBackStack(null).commit();
        // The screen view is recorded under the fragment's class name.
        getApp().getAppState().trackEvent(new ScreenViewEvent().withScreenName(screen.getClass().getSimpleName()));
    }

    private void showNote(int index, NoteCollector notes) {
        // Renders the chosen note through the app's renderer and shows it in the selector's
        // footnote popup, with the collector for paging between notes.
        selector.showFootnote(getApp().getAppState().getRenderer().renderNote(notes.getNotes().get(index)), notes);
    }

    /**
     * The first song book across all collections, or null when there is none; that null hides the
     * songs item.
     */
    private Book findSongBook() {
        for (Scripture scripture : getLibrary().getBooks()) {
            for (Book book : scripture.getBooks()) {
                if (book.isSongBookType())
                    return book;
            }
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int title : MENU)
            menu.add(Menu.NONE, title, Menu.NONE, title);
        // Contents show only once the library's render state is ready, songs only when a song book
        // exists, and audio only when the app allows it.
        menu.findItem(R.string.menu_contents).setVisible(getLibrary().isRenderReady());
        menu.findItem(R.string.menu_songs).setVisible(findSongBook() != null);
        menu.findItem(R.string.menu_audio).setVisible(getApp().isAudioEnabled());
        return true;
    }

    /** The note and annotations screens add their actions to the menu. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is shown, so these items follow whichever screen is on top.
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.screen);
        menu.findItem(R.string.menu_save_note).setVisible(screen instanceof NoteFragment);
        // Delete is offered only for a note that already exists.
        menu.findItem(R.string.menu_delete_note).setVisible(screen instanceof NoteFragment && !((NoteFragment) screen).isNewNote());
        menu.findItem(R.string.menu_sort).setVisible(screen instanceof AnnotationsFragment);
        menu.findItem(R.string.menu_share_all).setVisible(screen instanceof AnnotationsFragment);
        return super.onPrepareOptionsMenu(menu);
    }

    /** The sort orders of the annotations screen's type; the one chosen orders its list. */
    private void showSortMenu(AnnotationsFragment screen) {
        AnnotationType type = screen.getAnnotationType();
        // Notes and highlights have their own sort menus; any other type, bookmarks, gets the
        // bookmarks one.
        SortOrderAdapter orders = new SortOrderAdapter(this, getLibrary(), type == AnnotationType.NOTE ? SortMenu.ANNOTATION_NOTES
                : type == AnnotationType.HIGHLIGHT ? SortMenu.ANNOTATION_HIGHLIGHTS : SortMenu.ANNOTATION_BOOKMARKS);
        // The position chosen in the list is turned into the adapter's sort key for the screen.
        new AlertDialog.Builder(this).setAdapter(orders, (dialog, which) -> screen.setSortOrder(orders.sortKeyAt(which))).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The page shown is the current place, whatever book the selector was left at.
        selectPage(pager.getCurrentItem());
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.screen);
        // Read after selectPage, so the chapter is the one on screen.
        Scripture scripture = getLibrary().getPrimaryBook();
        Chapter chapter = getLibrary().getEffectiveSection();
        switch (item.getItemId()) {
            case R.string.menu_select:
                selector.show();
                break;
            case R.string.menu_search:
                // Kept so the search callbacks can reach the screen until it is destroyed.
                showScreen(search = new SearchFragment2());
                break;
            case R.string.menu_contents:
                // The screen that the user left for a reference, else the first.
                showScreen(ContentsFragment.newInstance(getApp().hasPreviousScreen() ? getApp().popScreen()
                        : getLibrary().getRenderState().getScreens().get(0).getId()));
                break;
            case R.string.menu_bookmarks:
                showScreen(AnnotationsFragment.newInstance(AnnotationType.BOOKMARK));
                break;
            case R.string.menu_notes:
                showScreen(AnnotationsFragment.newInstance(AnnotationType.NOTE));
                break;
            case R.string.menu_highlights:
                showScreen(AnnotationsFragment.newInstance(AnnotationType.HIGHLIGHT));
                break;
            case R.string.menu_note:
                // A new note on the current chapter at the verse currently selected.
                showScreen(NoteFragment.newNote(scripture, getLibrary().getCurrentBook(), chapter, new VerseItem(getApp().getAppState().getCurrentVerse())));
                break;
            case R.string.menu_history:
                showScreen(HistoryFragment.newInstance());
                break;
            case R.string.menu_settings:
                showScreen(new SettingsFragment());
                break;
            case R.string.menu_text_size:
                // The popup starts at the current zoom level; onValueChanged gets the new one.
                selector.setCurrentValue(getSettings().getZoomLevel());
                selector.showPopup(0);
                break;
            case R.string.menu_share_app:
                showScreen(new ShareDialog());
                break;
            case R.string.menu_share_text:
                showScreen(ShareTextFragment.newInstance());
                break;
            case R.string.menu_about:
                AboutPageDialog.newInstance(0).show(getSupportFragmentManager(), "about");
                break;
            case R.string.menu_add_user:
            case R.string.menu_users:
                // Both users items go through the PIN check.
                showUsersScreen(item.getItemId());
                break;
            case R.string.menu_access_code:
                AccessCodeDialog.newInstance(getUserSettings().getAccessCode()).show(getSupportFragmentManager(), "access-code");
                break;
            case R.string.menu_share_code:
                ShareCodeDialog codeDialog = ShareCodeDialog.newInstance(0);
                codeDialog.setListener(this);
                codeDialog.show(getSupportFragmentManager(), "share-code");
                break;
            // The save and delete items are visible only while a NoteFragment is on top, which is
            // why the cast holds; the screen is closed after the note is saved or deleted.
            case R.string.menu_save_note:
                ((NoteFragment) screen).saveNote();
                getSupportFragmentManager().popBackStack();
                break;
            case R.string.menu_delete_note:
                ((NoteFragment) screen).deleteOldNote();
                getSupportFragmentManager().popBackStack();
                break;
            // Sort and share-all are visible only on an annotations screen.
            case R.string.menu_sort:
                showSortMenu((AnnotationsFragment) screen);
                break;
            case R.string.menu_share_all:
                ((AnnotationsFragment) screen).shareAll();
                break;
            case R.string.menu_songs:
                // Only the pager's adapter changes: the adapter field still holds the book
                // adapter, so back and showCurrentPage bring the book back.
                SongPagerAdapter songs = new SongPagerAdapter(getSupportFragmentManager());
                songs.setProject(getLibrary());
                songs.setBook(findSongBook());
                pager.setAdapter(songs);
                break;
            case R.string.menu_audio:
                // Plays the chapter that selectPage just made current.
                getAudio().playChapter(getLibrary().getCurrentBook(), chapter);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** The fragment that plays the chapters' audio, without a view. */
    private AudioFragment getAudio() {
        // Found by tag, so there is one audio fragment at most; commitNow adds it before
        // playChapter runs on it.
        AudioFragment audio = (AudioFragment) getSupportFragmentManager().findFragmentByTag("audio");
        if (audio == null) {
            audio = new AudioFragment();
            getSupportFragmentManager().beginTransaction().add(audio, "audio").commitNow();
        }
        return audio;
    }

    /** Once the storage may be read, the chapter's audio plays. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission's result is checked; granting it plays the current chapter.
        if (requestCode == AudioFragment.PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            getAudio().playChapter(getLibrary().getCurrentBook(), getLibrary().getEffectiveSection());
    }

    /**
     * Back goes to the contents screen shown before (from the book too, after a contents item
     * opened a reference), and from the song lists to the book.
     */
    @Override
    public void onBackPressed() {
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.screen);
        // Checked in order: a contents screen with a previous screen restores that screen; the
        // book with a previous screen reopens contents; songs with no screen open return to the
        // book; anything else is normal back.
        if (getApp().hasPreviousScreen() && screen instanceof ContentsFragment)
            ((ContentsFragment) screen).restoreScreen();
        else if (getApp().hasPreviousScreen() && screen == null)
            showScreen(ContentsFragment.newInstance(getApp().popScreen()));
        else if (pager.getAdapter() != adapter && getSupportFragmentManager().getBackStackEntryCount() == 0)
            showCurrentPage();
        else
            super.onBackPressed();
    }

    /** A usage session lasts while the app is in front. */
    @Override
    protected void onResume() {
        super.onResume();
        // Resuming starts timing a session in the app state.
        getApp().getAppState().resumeSession();
    }

    @Override
    protected void onPause() {
        // The session is paused before the activity itself pauses.
        getApp().getAppState().pauseSession();
        super.onPause();
    }

    // The page layout, from the project's settings and styles

    @Override
    public int getTextScale() {
        // The zoom level as a percentage of the base text size, with integer division: zoom 24
        // over a size of 20 gives 120.
        return getSettings().getZoomLevel() * 100 / getSettings().getTextSize();
    }

    @Override
    public int getLineSpacing() {
        // These come from the project's style sheet: body line height and left margin, and the
        // right margin of verse spans.
        return getSettings().getStyleInt("body", "line-height");
    }

    @Override
    public int getTextSize() {
        return getSettings().getZoomLevel();
    }

    @Override
    public int getPageMargin() {
        return getSettings().getStyleInt("body", "margin-left");
    }

    @Override
    public int getVerseSpacing() {
        return getSettings().getStyleInt("span.v", "margin-right");
    }

    @Override
    public boolean hasVerseNumbers() {
        // A user setting, separate from the has-verse-numbers flag set while loading.
        return getSettings().getBoolean("show-verse-numbers");
    }

    // The selector popup

    @Override
    public void onVerseSelected(Book book, int chapter, int verse) {
        // The book's own collection is found, so a book from any collection can be chosen.
        goTo(getLibrary().findBookContaining(book), book, chapter, verse);
    }

    @Override
    public void onVerseIndexSelected(int chapter, int verseIndex) {
        // The verse index is passed on as the verse, in the current book.
        goTo(getLibrary().getPrimaryBook(), getLibrary().getCurrentBook(), chapter, verseIndex);
    }

    /** A book of the book list: its chapters are offered in verse mode, else it opens. */
    @Override
    public void onBookChapterSelected(int bookIndex) {
        Scripture scripture = getLibrary().getPrimaryBook();
        Book book = scripture.getBooks().get(bookIndex);
        // In verse mode the book is only selected, and the popup goes on to its chapters in the
        // pager's layout direction.
        if (getApp().isVerseSelectorEnabled()) {
            getApp().getAppState().selectBook(scripture, book);
            selector.showForChapter(pager.getLayoutDirection());
        } else {
            // Otherwise the book opens at its first page.
            goTo(scripture, book, book.getFirstPageNumber(), 0);
        }
    }

    @Override
    public void onChapterSelected(int chapterIndex) {
        // The index is used as the chapter number that findPage looks up.
        goTo(getLibrary().getPrimaryBook(), getLibrary().getCurrentBook(), chapterIndex, 0);
    }

    // The text size and colour theme popup

    @Override
    public void onValueChanged(int value) {
        getSettings().setZoomLevel(value);
        // Redraws the pages with the new size or theme.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSettingsChanged() {
        adapter.notifyDataSetChanged();
    }

    // The links of a page and of its notes

    @Override
    public void onNoteSelected(int index, NoteCollector footnotes) {
        showNote(index, footnotes);
    }

    @Override
    public void onLinkReference(Annotation footnote) {
        goTo(footnote);
    }

    @Override
    public void onTermSelected(Scripture glossary, int itemIndex) {
        // A glossary term opens the glossary's default book, with the item index as the chapter
        // number.
        goTo(glossary, glossary.getDefaultBook(), itemIndex, 0);
    }

    @Override
    public void onFootnoteRef(Scripture publication, int index, NoteCollector footnotes) {
        showNote(index, footnotes);
    }

    @Override
    public void onChapterSelected(Scripture publication, VerseReference verseRef) {
        goTo(verseRef);
    }

    @Override
    public void onChapterRead(Scripture publication, VerseReference verseRef, int verseOffset) {
        goTo(verseRef);
    }

    @Override
    public void onDictionaryEntry(Annotation ref) {
        goTo(ref);
    }

    @Override
    public void onNoteRef(Scripture publication, int index, NoteCollector notes) {
        showNote(index, notes);
    }

    @Override
    public void onPictureRef(Scripture publication, int index, NoteCollector notes) {
        // A picture link opens the picture in its own dialog, not in the footnote popup.
        ImageViewerDialog.newInstance(notes.getPictures().get(index)).show(getSupportFragmentManager(), "image");
    }

    /** Plays the audio file that the link names, found in the audio folders. */
    @Override
    public void onAudioLink(String tag) {
        String path = getApp().getAppCache().findAudioFile(tag);
        // A link whose audio file isn't found in any audio folder is ignored silently.
        if (path == null)
            return;
        try {
            getApp().getAudioController().play(path);
        } catch (IOException e) {
            // A file that can't be played shows its error to the user.
            showInfo(e.getMessage());
        }
    }

    // Search

    @Override
    public void onFragmentDestroyed(SearchFragment fragment) {
        // Cleared only when the destroyed screen is the current one, so an older search screen
        // can't drop a newer one.
        if (fragment == search)
            search = null;
    }

    @Override
    public void onNeedToReloadLibrary() {
        // The reload puts a new library in the application, so the recreated activity's onCreate
        // finds one and doesn't load again.
        loadLibrary();
        recreate();
    }

    /** The place before the search goes into the history, as the results move the reader. */
    @Override
    public void onSearchStarted() {
        // Remembers the place before the search, since the results move the reader.
        getApp().getAppState().prepareHistory();
    }

    @Override
    public void onSearchFinished() {
        // Shows "no matches" only when the search screen is still open and the search left the
        // display options empty.
        if (search != null && getLibrary().getDisplayOptions().getCount() == 0)
            search.showNoMatches();
    }

    @Override
    public void onFirstResult() {
        if (search != null)
            search.hideProgress();
    }

    @Override
    public void onResultFound(Note note) {
        if (search != null)
            search.addSearchResult(note);
    }

    @Override
    public void onResultSelected(int index) {
        // The index points into the library's search results.
        goTo(getLibrary().getSearchResults().get(index).getReference());
    }

    // Contents, annotations and history

    @Override
    public void onContentsItemSelected(ContentsItem item) {
        // Contents items that have no reference do nothing here.
        if (item.hasReference())
            goTo(item.getReference());
    }

    @Override
    public void onContentsMenuShown() {
        setTitle(R.string.menu_contents);
    }

    @Override
    public void onContentsMenuDismissed() {
        setTitle(R.string.app_name);
    }

    @Override
    public void onReferenceSelected(VerseReference reference) {
        goTo(reference);
    }

    @Override
    public void onAnnotationEdit(org.renvaren.app.lib.export.Annotation an) {
        // Annotations from this screen are the export kind, the one ChapterUpdater stores, not the
        // Annotation type imported here.
        showScreen(NoteFragment.forEdit(an));
    }

    @Override
    public void onHistoryItemSelected(VerseReference ref) {
        goTo(ref);
    }

    // PIN and access codes

    @Override
    public void onPinAccepted(int page) {
        // Closes the PIN screen first, so the users screen replaces it; the page is the menu item
        // id that PinDialog was created with.
        getSupportFragmentManager().popBackStack();
        showScreen(createUsersScreen(page));
    }

    @Override
    public void onPinFailed() {
        // A wrong PIN closes the activity.
        finish();
    }

    /**
     * The code of a device: the project's access code length of digits, from a hash of the
     * project's security key and the device id, so that only this project's codes open it.
     */
    @Override
    public String generateAccessCode(String deviceId) {
        // The number of digits in the code; the key may be null, which counts as empty.
        int length = getUserSettings().getAccessCodeLength();
        String key = getUserSettings().getKey();
        try {
            // Hashes the key followed by the device id, so the same device gets a different code
            // under another key.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(((key != null ? key : "") + deviceId).getBytes(StandardCharsets.UTF_8));
            // The hash is read as a positive number and reduced to the last length digits, with
            // leading zeros kept: for length 6, a remainder of 4271 becomes "004271".
            return String.format("%0" + length + "d", new BigInteger(1, hash).mod(BigInteger.TEN.pow(length)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The id of this device, which the access code is made from. */
    @Override
    public String getShareText() {
        // The device id the code is made from, shared with the administrator.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public boolean isValidCode(String code) {
        // A code is valid only when it equals the one this device's id would produce.
        return code.equals(generateAccessCode(getShareText()));
    }

    @Override
    public void onCodeAccepted(String code) {
        // Kept both in the user settings and in the preferences, from which loadLibrary restores
        // it on the next load.
        getUserSettings().setAccessCode(code);
        getApp().getPrefs().edit().putString("access-code", code).apply();
    }

    /** Without an accepted code the app does not open. */
    @Override
    public void onDismissed() {
        // Closing the code dialog without an accepted code closes the activity.
        finish();
    }
}
